/*
 * Shows the articles stored in the SavedArticles table as a list, and lets the user open or delete
 * each one. onActivityCreated reads every row once into artList and hands that same list to
 * SavedArticleAdapter, which draws each row from it. A tap opens SavedArticleActivity for that
 * row. A long press asks for confirmation, then deletes the table row and the article's stored
 * image files, and removes the entry from artList. Because the adapter shares artList, calling
 * notifyDataSetChanged after the removal redraws the list without querying again.
 */
package com.prirovo.leprogres.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.SavedArticleActivity;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.SavedArticle;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.model.Edition;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedThumbImageFragment extends BaseFragment implements
				 APIConstants
{
	/**
	 * Root of external storage, read once when the class loads; the author, main and background
	 * image paths are joined under it when an article is deleted.
	 */
	private static File FilePath = Environment
		.getExternalStorageDirectory();
	private List<Edition> mEditionList;
	private SavedArticleAdapter savedArticleAdapter;
	/**
	 * One list instance for the fragment's lifetime: it is cleared and refilled here, and it is
	 * the list the adapter and both click handlers index by position.
	 */
	private ArrayList<SavedArticle> artList = new ArrayList<SavedArticle>();
	public List<Article> articles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView =
				inflater.inflate(R.layout.fragment_saved_article, container,
								 false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mEditionList = new ArrayList<Edition>();
		getView().findViewById(R.id.progress).setVisibility(View.GONE);
		// Null projection, selection and sort order: every column of every saved row, in the
		// provider's default order.
		Cursor cursor =
				sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null,
															 null);

		// On a null cursor neither the adapter nor the click listeners are set, so the list stays
		// empty.
		if (cursor != null)
		{
			artList.clear();

			if (cursor != null)
			{
				for (int j = 0; j < cursor.getCount(); j++)
				{
					cursor.moveToPosition(j);
					SavedArticle savedart = new SavedArticle();
					// Values are read by column name, so each string here must match a
					// SavedArticles column exactly as spelled.
					savedart.articleId = cursor.getInt(cursor.getColumnIndex("_id"));
					savedart.editionId = cursor.getString(cursor.getColumnIndex("Edition_Id"));
					savedart.editionIndex =
							cursor.getInt(cursor.getColumnIndex("Edition_Index"));
					savedart.titre1 = cursor.getString(cursor.getColumnIndex("Titre1"));
					savedart.thumb_Image =
							cursor.getString(cursor.getColumnIndex("thumb_image_url"));
					savedart.mainimage =
							cursor.getString(cursor.getColumnIndex("Article_Image_Url"));
					savedart.backimage =
							cursor.getString(cursor.getColumnIndex("Article_Image_Backg_Url"));
					savedart.authorimage = cursor.getString(cursor.getColumnIndex("author_info"));
					savedart.editiondate =
							cursor.getString(cursor.getColumnIndex("edtiondate"));
					artList.add(savedart);
				}

				// The cursor is closed once every row is copied; the list and handlers below use
				// only the copies in artList.
				cursor.close();
			}

			ListView listView = (ListView)getView().findViewById(R.id.listview);
			savedArticleAdapter = new SavedArticleAdapter(sActivityInstance, artList);
			listView.setAdapter(savedArticleAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					Intent intent = new Intent(sActivityInstance, SavedArticleActivity.class);
					// The article is identified by its row _id together with both the edition
					// index and the edition id.
					intent.putExtra(ARG_ARTICLE_INDEX, artList.get(position).articleId);
					intent.putExtra(ARG_EDITION_INDEX, artList.get(position).editionIndex);
					intent.putExtra(ARG_EDITION_ID, artList.get(position).editionId);

					sActivityInstance.startActivity(intent);
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(artList.get(position).editionId);
					String deleteMessage = getResources().getString(R.string.delete_message);
					// Message is the delete_message string plus the quoted title, e.g.
					// delete_message + " \"Budget vote\"?".
					builder.setMessage(deleteMessage + " " + "\"" + artList.get(position).titre1 + "\"" + "?");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// remove the database row, then the stored image files
							NewsOMeticApplication.getInstance().getContentResolver().
								delete(NewsOMeticContract.SavedArticles.CONTENT_URI, "Edition_Id=? AND _id = ? ",
									   new String[]{artList.get(position).editionId,
													artList.get(position).articleId + ""});
							// All paths are read through artList.get(position), so
							// artList.remove(position) has to come after the last of them;
							// removing earlier would make the same index point at the next
							// article.
							dialog.cancel();
							DeleteRecursive(new File(artList.get(position).thumb_Image));
							// thumb_Image is used as a full path, while the other three paths are
							// joined under external storage. For example, mainimage "x/a.jpg"
							// becomes <external>/Android/data/<package>/Newsomatic<userId>/x/a.jpg.
							SAVED_ARTICLE =
									"Android/data/" + sActivityInstance.getPackageName() + File.separator +
									"Newsomatic" + PrefrenceUtils.getUserID();
							DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator +
													 SAVED_ARTICLE + File.separator +
													 artList.get(position).authorimage));
							DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator +
													 SAVED_ARTICLE + File.separator +
													 artList.get(position).mainimage));
							DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator +
													 SAVED_ARTICLE + File.separator +
													 artList.get(position).backimage));
							// Later entries shift down by one index, which matches the position
							// the adapter shows for them once it redraws.
							artList.remove(position);
							savedArticleAdapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					return true;
				};
			});
		}
	}

	/**
	 * Assigned in the delete confirmation just before it is used, so it is null until the first
	 * deletion.
	 */
	public static String SAVED_ARTICLE;
	/**
	 * Deletes depth first: a directory's children go before the directory itself, because
	 * File.delete only removes empty directories. A plain file is deleted directly. A path that
	 * does not exist is left as it is, and every result of delete is ignored.
	 */
	public static void DeleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Draws rows from the list it is given, without copying it, so count and items follow any
	 * change the fragment makes to artList.
	 */
	public class SavedArticleAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<SavedArticle> mArticlelist;

		public SavedArticleAdapter(Context c, ArrayList<SavedArticle> artList)
		{
			mContext = c;
			mArticlelist = artList;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			return mArticlelist.size();
		}

		public SavedArticle getItem(int position)
		{
			return mArticlelist != null ? mArticlelist.get(position) : null;

		}

		public long getItemId(int position)
		{
			// The row id is the list position, not the article's _id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A view is inflated only when none is recycled. The background is set on every call
			// because a recycled row may still carry the other parity's background.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.adapter_saved_article2, parent, false);

			}
			   // Even positions get the dark row background, odd ones the plain row background.
			   if (position % 2 == 0)
			   {
				   convertView.findViewById(R.id.saved_article_bg).
				   setBackground(getActivity().getResources().
				   getDrawable(R.drawable.saved_dark_bg));
			   }
			   else
			   {
				   convertView.findViewById(R.id.saved_article_bg).setBackgroundResource(R.drawable.reader_row_bg);
			   }

			TextView edition_heading = (TextView)convertView.findViewById(R.id.edition_heading);
			TextView edition_no = (TextView)convertView.findViewById(R.id.edition_no);
			edition_heading.setText(mArticlelist.get(position).titre1);
			// The second line shows the stored edition date when there is one, and falls back to
			// the edition id otherwise.
			if (mArticlelist.get(position).editiondate != null)
			{
				edition_no.setText(mArticlelist.get(position).editiondate);
			}
			else
			{
				edition_no.setText(mArticlelist.get(position).editionId);
			}
			return convertView;

		}
	}

}
