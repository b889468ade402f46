/*
 * Shows one article's "fact" text in an overlay that the user can dismiss. The arguments given to
 * getInstance pick the edition, the article, and whether to read from saved articles or regular
 * articles. onCreate copies these arguments into fields, and onActivityCreated wires the views and
 * starts the loader. onCreateLoader queries the matching content URI for the single "article_fact"
 * column, and onLoadFinished renders the first row as HTML in the bundled font.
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

public class FactFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final String TAG = "FactFragment";
	
	private static final int ID_FACT_RETRIVE = 30;
	private static final int ID_FACT_LOADER = 220;
	

	private String mArticleId;
	private String mEditionId;
	
	/**
	 * A value of 1 makes onCreateLoader query the saved-articles URI. Any other value, including
	 * the 0 that a missing "saveflag" argument gives, queries the regular articles URI.
	 */
	private int mSaveArticleFlag = 0;
	
	private TextView mWebViewFact;
	public static FactFragment getInstance(Bundle bundle){
		FactFragment factFragment = new FactFragment();
		factFragment.setArguments(bundle);
		return factFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Both IDs are read as ints and turned into strings because they become selectionArgs,
		// which must be strings. A missing key yields "0".
		mArticleId = Integer.toString(getArguments().getInt("article_index"));
		mEditionId = Integer.toString(getArguments().getInt("edition_index"));	
		
		mSaveArticleFlag = getArguments().getInt("saveflag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_fact_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		ImageView imgClose = (ImageView)getView().findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The close icon and the fact icon both dismiss the overlay the same way: they
				// remove this fragment, then pop the top back-stack entry.
				sActivityInstance.
					getSupportFragmentManager().beginTransaction().remove(FactFragment.this).commit(); 
				sActivityInstance.getSupportFragmentManager().popBackStack();
			}
		});
		
		ImageView imgFact = (ImageView)getView().findViewById(R.id.img_fact);
		imgFact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sActivityInstance.
				getSupportFragmentManager().beginTransaction().remove(FactFragment.this).commit(); 
				sActivityInstance.getSupportFragmentManager().popBackStack();
				
			}
		});
		

		mWebViewFact = (TextView)getView().findViewById(R.id.webview_fact);
	    mWebViewFact.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		  
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "HighlanderStd-Bold.otf");
		mWebViewFact.setTypeface (face);
		   
		// The loader is started only after mWebViewFact is assigned, because onLoadFinished writes
		// into that view.
		getLoaderManager().initLoader(ID_FACT_LOADER, null, this);
		
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = {"article_fact"};
		// The order must match the two placeholders: edition first, then article. For example,
		// edition 5 and article 12 bind as Edition_Index=5 and _id=12.
		String[] selectionArgs = {mEditionId, mArticleId};
		
		CursorLoader cursurQuery;
		if(mSaveArticleFlag == 1){
			cursurQuery = new CursorLoader(getActivity().getApplicationContext(),
					NewsOMeticContract.SavedArticles.CONTENT_URI,  
					projection, 
					"Edition_Index=? AND _id = ? ", 
					selectionArgs, 
					null);
		}
		else {
			cursurQuery = new CursorLoader(getActivity().getApplicationContext(),
					NewsOMeticContract.Articles.CONTENT_URI,  
					projection, 
					"Edition_Index=? AND _id = ? ", 
					selectionArgs, 
					null);
		}
		
		return cursurQuery;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		// Only the first row is read. An empty cursor, or a fact that is null or empty, leaves the
		// text view unchanged.
		if(cursor.moveToFirst()){
			String fact = cursor.getString(cursor.getColumnIndex("article_fact"));
			
			if(fact != null && fact.length()>0){
				mWebViewFact.setText(Html.fromHtml(fact));
			}
				
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
