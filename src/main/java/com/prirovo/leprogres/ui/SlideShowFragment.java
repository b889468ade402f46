/*
 * Shows an article's image gallery in a ViewPager, with a caption for the current image and a
 * circle indicator. A CursorLoader reads the article_slideshow JSON for the edition index and
 * article index given in the arguments. When that JSON is present, the gallery entries are split
 * into caption and URL lists and the pager is built from them. When the row or the JSON is
 * missing, SlidesRetrieveTask fetches it over the network, and the result is written into the
 * Articles row by an update, or by an insert if no row matches. mCurrentItem tracks the visible
 * page, is saved across recreation, and restores both the indicator and the caption.
 */
package com.prirovo.leprogres.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.HtmlHandler;
import com.prirovo.leprogres.api.HtmlResponse;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.NotifyingAsyncQueryHandler;
import com.prirovo.leprogres.views.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowFragment extends BaseFragment implements
				 LoaderManager.LoaderCallbacks<Cursor>,
				 ViewPager.OnPageChangeListener
{
	public static final String TAG = "SlideShowFragment";

	private String mArticleId;
	private String mEditionId;
	/**
	 * Kept distinct from ID_SLIDE_SHOW_RETRIVE so that the cursor loader and the fetch loader can
	 * coexist in this fragment's LoaderManager.
	 */
	private static final int ID_SLIDE_SHOW_LOADER = 10;

	private ViewPager mPager;
	private TextView mPicTxt;
	/**
	 * Index i holds the caption for pager page i. The list is rebuilt on each successful parse.
	 */
	private ArrayList<String> captionList;

	public static SlideShowFragment newInstance(Bundle args)
	{
		SlideShowFragment fragment = new SlideShowFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept as strings because they are only used as selection arguments and request
		// parameters; a missing argument reads as 0, giving "0".
		mArticleId = Integer.toString(getArguments().getInt("article_index"));
		mEditionId = Integer.toString(getArguments().getInt("edition_index"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_slide_show, container, false);
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mPicTxt = (TextView)getView().findViewById(R.id.txt_pic);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "HighlanderStd-Bold.otf");
		mPicTxt.setTypeface(face);
		ImageView imgClose = (ImageView)getView().findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sActivityInstance.finish();
			}
		});

		if (savedInstanceState != null)
		{
			// Only the index is restored here; it is applied to the indicator and caption once the
			// gallery loads.
			mCurrentItem = savedInstanceState.getInt("currentItem");
		}
		mPager = (ViewPager)getView().findViewById(R.id.slideShowPager);
		// After a recreation, initLoader reconnects to the existing loader instead of starting a
		// new query.
		getLoaderManager().initLoader(ID_SLIDE_SHOW_LOADER, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("currentItem", mCurrentItem);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		String[] projection = new String[]{"article_slideshow"};
		// Order matches the placeholders below: edition index first, then article _id.
		String[] selectionArgs = new String[]{mEditionId, mArticleId};
		return new CursorLoader(getActivity().getApplicationContext(),
								NewsOMeticContract.Articles.CONTENT_URI,
								projection,
								"Edition_Index=? AND _id = ? ",
								selectionArgs,
								null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		String slideshowdetail;
		// No matching row, or a row with an empty slideshow column, falls through to a network
		// fetch.
		if (cursor.moveToFirst())
		{
			slideshowdetail =
					cursor.getString(cursor.getColumnIndex("article_slideshow"));
			if (slideshowdetail != null && slideshowdetail.length() > 0)
			{
				try
				{
					// Expected shape:
					// [{"gallery":[{"caption":"A","image":"u1"},{"caption":"B","image":"u2"}]}]
					// gives two pages. A gallery entry missing either key throws a JSONException
					// before the adapter is created, so none of the gallery is shown.
					JSONArray arr = new JSONArray(slideshowdetail);

					if (arr.length() > 0)
					{
						JSONArray galleryArr = arr.getJSONObject(0).getJSONArray("gallery");
						captionList = new ArrayList<String>();
						ArrayList<String> urlList = new ArrayList<String>();

						for (int i = 0; i < galleryArr.length(); i++)
						{
							JSONObject jObj = galleryArr.getJSONObject(i);
							captionList.add(jObj.getString("caption"));
							urlList.add(jObj.getString("image"));
						}

						SlideShowAdapter adapter = new SlideShowAdapter(sActivityInstance,
																		urlList);
						// Runs on every load result, including the reload that follows a stored
						// fetch, and replaces any earlier adapter.
						mPager.setAdapter(adapter);

						CirclePageIndicator circlePageIndicator =
								(CirclePageIndicator)getView().findViewById(R.id.indicator);
						circlePageIndicator.setViewPager(mPager);
						// The restored index is pushed to the indicator, and this fragment's
						// onPageSelected is registered on the indicator rather than on the pager.
						circlePageIndicator.setCurrentItem(mCurrentItem);
						circlePageIndicator.setOnPageChangeListener(this);
						circlePageIndicator.setStrokeColor(Color.GRAY);
						mPicTxt.setText(captionList.get(mCurrentItem) + "");
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				retrieveSlideshowFrommServer();
			}
		}
		else
		{
			retrieveSlideshowFrommServer();
		}

	}

	private static final int ID_SLIDE_SHOW_RETRIVE = 20;

	/**
	 * The fetched JSON is only written back to the article row (added if absent), not shown
	 * directly. Displaying it depends on the cursor loader on that URI picking up the change.
	 */
	private void retrieveSlideshowFrommServer()
	{
		// If a loader with this id already exists it is reused, and these callbacks replace the
		// old ones.
		getLoaderManager().initLoader(ID_SLIDE_SHOW_RETRIVE, null, new LoaderManager.LoaderCallbacks<String>()
		{
			@Override
			public Loader<String> onCreateLoader(int id, Bundle args)
			{
				return new SlidesRetrieveTask(sActivityInstance, mEditionId, mArticleId);
			}

			@Override
			public void onLoadFinished(Loader<String> loader, String result)
			{
				// result is null when the request failed. Nothing is stored then: an empty column
				// would reload the cursor, which fetches again and gets the same result back.
				if (result == null || result.length() == 0)
					return;
				// Final so that onUpdateComplete can add the key columns to the same values and
				// insert them together with the slideshow JSON.
				final ContentValues values = new ContentValues();
				NotifyingAsyncQueryHandler handler =
						new NotifyingAsyncQueryHandler(
					sActivityInstance.getContentResolver(), null)
				{
					@Override
					protected void onUpdateComplete(int token, Object cookie, int count)
					{
						// No row for the article (its edition is no longer stored): one is added.
						if (count == 0)
						{
							values.put("_id", mArticleId);
							values.put("Edition_Index", mEditionId);
							startInsert(token, cookie, NewsOMeticContract.Articles.CONTENT_URI, values);
						}
					}
				};

				// Only the slideshow column goes into the update; _id and Edition_Index are added
				// only on the insert path.
				values.put("article_slideshow", result);
				String[] selectionArgs = new String[]{mEditionId, mArticleId};
				handler.startUpdate(NewsOMeticContract.Articles.CONTENT_URI, values,
									"Edition_Index=? AND _id = ? ",
									selectionArgs);
			}

			@Override
			public void onLoaderReset(Loader<String> loader)
			{
			}
		});
		// The loader outlives a rotation: its alerts go to this fragment's activity.
		((SlidesRetrieveTask)getLoaderManager().<String>getLoader(ID_SLIDE_SHOW_RETRIVE)).context = sActivityInstance;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{

	}

	private static class SlidesRetrieveTask extends AsyncTaskLoader<String> implements APIConstants
	{

		private String edition;
		private String article;
		/**
		 * Holds the last successful response. onStartLoading delivers it at once, so a restarted
		 * loader does not fetch again.
		 */
		private String slideResponse = null;
		Context context;
		/**
		 * 0 means no error, 1 an API handling error and 2 an I/O error; deliverResult reads it to
		 * pick which alert to show.
		 */
		int exception = 0;

		public SlidesRetrieveTask(Context context, String edition,
								  String article)
		{
			super(context);
			this.edition = edition;
			this.article = article;
			this.context = context;
		}

		@Override
		protected void onStartLoading()
		{
			if (slideResponse != null)
			{
				deliverResult(slideResponse);
			}
			// A new load runs only when the content has changed or there is no cached response
			// yet.
			if (takeContentChanged() || slideResponse == null)
			{
				forceLoad();
			}
		}

		@Override
		public String loadInBackground()
		{
			APIExecutor executor = new APIExecutor(getContext());
			HtmlHandler handler;
			HtmlResponse response;

			Map<String, String> params = new HashMap<String, String>();
			 try
			 {
				 params.put(PARAM_ARTICLE, article);
				 // Edition "-1" uses the cover slideshow endpoint with only the article parameter;
				 // any other edition uses the past slideshow endpoint with both article and
				 // edition.
				 if (edition.equals("-1"))
				 {
					 handler = new HtmlHandler(getContext(), NewsApiTypes.DETAIL_COVER_SLIDESHOW);
					 response = (HtmlResponse) executor.executeAndGet(NewsApiTypes.DETAIL_COVER_SLIDESHOW.url,
													   params, handler, APIExecutor.RequestType.GET);
					 slideResponse = response.html;
				 }
				 else
				 {
					 params.put(PARAM_EDITION, edition);
					 handler = new HtmlHandler(getContext(), NewsApiTypes.DETAIL_PAST_SLIDESHOW);
					 response = (HtmlResponse) executor.executeAndGet(NewsApiTypes.DETAIL_PAST_SLIDESHOW.url,
													   params, handler, APIExecutor.RequestType.GET);
					 slideResponse = response.html;
				 }

			 }
			 catch (APIHandlingException e)
			 {
				 exception = 1;
				 e.printStackTrace();
			 }
			 catch (IOException e)
			 {
				 exception = 2;
				 e.printStackTrace();
			 }
			 finally
			 {
				 // The executor is released whether the request succeeds or throws.
				 executor.release();
			 }

			// After an exception this is whatever the field already held, which is null if no
			// earlier load succeeded.
			return slideResponse;
		}

		@Override
		public void deliverResult(String data)
		{
			super.deliverResult(data);
			// Alerts are shown only for a null result, and context must be a BaseActivity for the
			// cast to succeed.
			if (data == null)
			{
				switch (exception)
				{
				case 1:
					((BaseActivity)context).ExceptionAlert(context.getString(R.string.error), context.getString(R.string.parsing_error));
					break;
				case 2:
					((BaseActivity)context).ExceptionAlert(context.getString(R.string.network_error), context.getString(R.string.low_network_error));
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Index of the visible page; it is saved in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	private int mCurrentItem = 0;

	@Override
	public void onPageSelected(int imagePosition) {
		mCurrentItem = imagePosition;
		if (captionList != null && captionList.size() > 0)
		{
			// A null or empty caption leaves the previous caption on screen.
			if (captionList.get(imagePosition) != null &&
				captionList.get(imagePosition).length() > 0)
			{
				mPicTxt.setText(captionList.get(imagePosition)
								.toString() + "");
			}
		}
	}

	private static class SlideShowAdapter extends PagerAdapter implements APIConstants
	{
		private Context context;
		ArrayList<String> urlList = new ArrayList<String>();
		private DisplayImageOptions mOptionsImage;

		public SlideShowAdapter(Context context,
								ArrayList<String> urlList)
		{
			this.context = context;
			mOptionsImage =
					new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
			this.urlList = urlList;
		}

		@Override
		public int getCount()
		{
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LayoutInflater inflater =
					LayoutInflater.from(context);
			View item_view =
					inflater.inflate(R.layout.e_slideimage, container, false);
			// Each page is added to the container here and removed in destroyItem, so the pager
			// holds only the pages it keeps alive.
			container.addView(item_view);
			ImageView imageview = (ImageView)item_view.findViewById(R.id.imagePic);

			ImageLoader.getInstance().displayImage(urlList.get(position).toString(), imageview, mOptionsImage);

			return item_view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position,
								Object view)
		{
			collection.removeView((View)view);
		}

	}

}
