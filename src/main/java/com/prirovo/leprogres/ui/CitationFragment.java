/*
 * Shows one article's citation text, rendered from HTML, in an overlay. onCreate reads the article
 * and edition indices from the arguments. onActivityCreated wires the two close images, styles the
 * text view and then starts a cursor loader. onCreateLoader queries the Citation column of the
 * articles content URI for the row that matches both indices, and onLoadFinished puts the first
 * row's citation into the text view.
 */
package com.prirovo.leprogres.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.R;
import com.prirovo.leprogres.provider.NewsOMeticContract;

public class CitationFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id for this fragment's LoaderManager; it only has to differ from other loaders this
	 * fragment starts.
	 */
	private static final int ID_CITATION_LOADER = 220;

	private String mEditionId;
	private String mArticleId;

	private TextView mWebViewCitation;

	public static final String TAG = "CitationFragment";

	public static CitationFragment getInstance(Bundle args) {
		CitationFragment citationFragment = new CitationFragment();
		citationFragment.setArguments(args);
		return citationFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 for an absent key, so a missing argument queries edition or article 0
		// instead of failing; both are kept as strings because they become selection arguments.
		mArticleId = Integer.toString(getArguments().getInt("article_index"));
		mEditionId = Integer.toString(getArguments().getInt("edition_index"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_citation, container,
				false);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView imgClose = (ImageView) getView().findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes this fragment and then pops the top back-stack entry of the hosting
				// activity; both images close the overlay the same way.
				sActivityInstance.getSupportFragmentManager()
						.beginTransaction().remove(CitationFragment.this)
						.commit();
				sActivityInstance.getSupportFragmentManager().popBackStack();
			}
		});

		ImageView imgFact = (ImageView) getView().findViewById(R.id.img_fact);
		imgFact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sActivityInstance.getSupportFragmentManager()
						.beginTransaction().remove(CitationFragment.this)
						.commit();
				sActivityInstance.getSupportFragmentManager().popBackStack();
			}
		});

		mWebViewCitation = (TextView) getView().findViewById(
				R.id.webview_fact);
		mWebViewCitation.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"HighlanderStd-Bold.otf");
		mWebViewCitation.setTypeface(font);
		// Loading starts only after mWebViewCitation is assigned, because onLoadFinished writes
		// into it.
		getLoaderManager().initLoader(ID_CITATION_LOADER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle params) {
		String[] projection = { "Citation" };
		// The placeholders are bound in order to mEditionId and then mArticleId, so only a row
		// matching both the edition and the article id is returned.
		String selection = "Edition_Index=? AND _id = ? ";
		String[] selectionArgs = { mEditionId,
				mArticleId };
		return new CursorLoader(getActivity().getApplicationContext(),
				NewsOMeticContract.Articles.CONTENT_URI, projection, selection,
				selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor, or a null or empty citation, leaves the text view as inflated; trim
		// strips surrounding whitespace before the HTML is parsed.
		if (cursor.moveToFirst()) {
			String citation = cursor.getString(cursor
					.getColumnIndex("Citation"));
			if (citation != null && citation.length() > 0) {
				mWebViewCitation.setText(Html.fromHtml(citation.trim()));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
