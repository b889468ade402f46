package com.prirovo.leprogres.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.FileStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the copies of drawings kept by the drawing pad: the ".jpg" files directly in the profile's
 * folder, counted the same way by DrawingFragment. A long press offers to delete one.
 */
public class MyDrawingsFragment extends BaseFragment {

	/**
	 * The adapter is built on this same list, so a removal here is what the grid shows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<File> drawings = new ArrayList<File>();
	private ArrayAdapter<File> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_drawings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listFiles returns null when the path is not a readable folder, hence the null check
		// below. The filter sees names only, and subfolders are not searched.
		File[] files = new File(FileStorage.getLOCATION()).listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				return name.contains(".jpg");
			}
		});
		// Cleared first so that a repeat call, after the view is recreated, does not list the
		// files twice.
		drawings.clear();
		if (files != null) {
			drawings.addAll(Arrays.asList(files));
		}
		getView().findViewById(R.id.empty).setVisibility(drawings.isEmpty() ? View.VISIBLE : View.GONE);

		GridView gridView = (GridView) getView().findViewById(R.id.gridview);
		adapter = new ArrayAdapter<File>(sActivityInstance, R.layout.adapter_my_drawing, drawings) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The cast below needs the inflated root to be an ImageView.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_my_drawing, parent, false);
				}
				ImageLoader.getInstance().displayImage("file://" + getItem(position).getAbsolutePath(),
						(ImageView) convertView);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.delete_drawing_message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The file goes first, then its entry at the position captured when the
						// long press opened the dialog.
						drawings.get(position).delete();
						drawings.remove(position);
						adapter.notifyDataSetChanged();
						getView().findViewById(R.id.empty).setVisibility(drawings.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
				builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
				// Returning true consumes the long press.
				return true;
			}
		});
	}
}
