/*
 * Displays one article of an edition. It first renders the copy stored through the content
 * provider, then refreshes that copy from the server and renders it again. onActivityCreated binds
 * the views and starts an asynchronous query on the Articles table. onQueryComplete copies the row
 * into mArticle, renders it through loadArticleData and launches ArticleDetailAsync, which fetches
 * the article HTML and its value set, writes them back with updateArticleInDB, re-renders on
 * success and, for articles flagged "oui", starts ArticleSpanishAsync. Both tasks and the render
 * path work on the same Article object, which the hosting DetailActivity also receives through
 * setArticleDetailControls.
 */
package com.prirovo.leprogres;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.ArticleHandler;
import com.prirovo.leprogres.api.ArticleResponse;
import com.prirovo.leprogres.api.ArticleValuesHandler;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.model.Question;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.ui.BaseFragment;
import com.prirovo.leprogres.ui.QuestionFragment;
import com.prirovo.leprogres.utils.NotifyingAsyncQueryHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.ChromeHelpPopLeft;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements AsyncQueryListener to receive the stored article row, and OnTouchListener to close
 * the caption panel on any touch of the root view. Several paths cast sActivityInstance to
 * DetailActivity without checking, so the fragment must be hosted by that activity.
 */
public class DetailFragment extends BaseFragment implements APIConstants,
		NotifyingAsyncQueryHandler.AsyncQueryListener, View.OnTouchListener {

	public static final String TAG = "DetailFragment";

	/**
	 * Prefix joined with "/" to the relative image and audio paths held in the article. video1 is
	 * returned without it.
	 */
	private static String BASE_URL = "http://cache.content-host.example/dynamicv2/content";
	private int articleId;
	private int editionIndex;
	private String editionId;
	/**
	 * Filled in stages: the ids come from newInstance and onCreate, then the cached row arrives in
	 * onQueryComplete, then the server values arrive in ArticleDetailAsync. The same instance is
	 * handed to the background tasks and to the activity.
	 */
	Article mArticle = new Article();
	private BTWebView mArticleView;
	private ImageView articleBackgroundImage;
	private ImageView articleMainImage;
	private ImageView detailHeaderImage;
	private ImageView mHomeButton;
	private ImageView mMapButton;
	private ImageView captionImage;
	private Button mCaptionTextBtn;
	private String subHeadertext;
	private LinearLayout mCaptionTextLayout;
	/**
	 * Last HTML handed to the web view. It keeps its previous value when the article has neither a
	 * title nor a text.
	 */
	private String mArticleDetailDocument;
	/**
	 * CSS pixel sizes kept as strings so they can be spliced into the title markup. The header
	 * size is also part of the marker that detects text already carrying the title.
	 */
	private String mHeaderTextSize;
	private String mSubheaderTextSize;
	/**
	 * Public copies of the ids read from the arguments in onCreate.
	 */
	public String highlightEditionId;
	public int highlightArticleId;
	private View mColoredLineView;
	private View mColoredLineView1;
	private ImageView mChatRoomBtn;
	/**
	 * Packs the ids into the argument bundle so they survive recreation. onCreate reads them back,
	 * with 0 as the fallback for the ints.
	 */
	public static DetailFragment newInstance(int articleId, int editionIndex,
			String editionId, int position) {
		DetailFragment detailFrag = new DetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ARTICLE_INDEX, articleId);
		args.putInt(ARG_EDITION_INDEX, editionIndex);
		args.putString(ARG_EDITION_ID, editionId);
		args.putInt("position", position);
		detailFrag.setArguments(args);
		// The pager can ask for this article before onCreate runs, so it carries its ids now.
		detailFrag.mArticle.articleId = articleId;
		detailFrag.mArticle.editionIndex = editionIndex;
		detailFrag.mArticle.editionId = editionId;
		return detailFrag;
	}

	/**
	 * Token passed to both startQuery calls. onQueryComplete does not look at it.
	 */
	private int token = 123;
	private DisplayImageOptions mOptionsImage;

	/**
	 * Reads the ids back from the arguments, so the fragment must have an argument bundle, as
	 * newInstance provides.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Images loaded through ImageLoader are cached both in memory and on disk with these
		// options.
		mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		articleId = getArguments().getInt(ARG_ARTICLE_INDEX, 0);
		editionIndex = getArguments().getInt(ARG_EDITION_INDEX, 0);
		editionId = getArguments().getString(ARG_EDITION_ID);

		// Re-applied here because a fragment recreated by the system starts with a fresh Article,
		// whose ids can only come from the arguments.
		mArticle.articleId = articleId;
		mArticle.editionIndex = editionIndex;
		mArticle.editionId = editionId;

		highlightEditionId = editionId;
		highlightArticleId = articleId;

	}

	/**
	 * Copies each column of the matched row into mArticle, renders it and passes it to the
	 * activity, so stored content appears before the network refresh. The selection names a single
	 * article id. If more rows came back, each one would overwrite mArticle and render again.
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					mArticle.timestamp = (cursor.getString(cursor
							.getColumnIndex("timestamp")));
					mArticle.update_timestamp = (cursor.getString(cursor
							.getColumnIndex("update_timestamp")));
					mArticle.articleText = (cursor.getString(cursor
							.getColumnIndex("Article_Text")));
					mArticle.header1 = (cursor.getString(cursor
							.getColumnIndex("Header1")));
					mArticle.titre1 = (cursor.getString(cursor
							.getColumnIndex("Titre1")));
					mArticle.soustitre1 = (cursor.getString(cursor
							.getColumnIndex("Soustitre1")));
					mArticle.soustitre2 = (cursor.getString(cursor
							.getColumnIndex("Soustitre2")));
					mArticle.video1 = (cursor.getString(cursor
							.getColumnIndex("Video1")));
					mArticle.sound1 = (cursor.getString(cursor
							.getColumnIndex("Sound1")));
					mArticle.sound2 = (cursor.getString(cursor
							.getColumnIndex("Sound2")));
					mArticle.caption12 = (cursor.getString(cursor
							.getColumnIndex("Caption12")));
					mArticle.caption11 = (cursor.getString(cursor
							.getColumnIndex("Caption11")));
					mArticle.articleImageUrl = (cursor.getString(cursor
							.getColumnIndex("Article_Image_Url")));
					mArticle.articleBackgImageUrl = (cursor.getString(cursor
							.getColumnIndex("Article_Image_Backg_Url")));
					mArticle.caption11_spanish = (cursor.getString(cursor
							.getColumnIndex("Caption11_spanish")));
					mArticle.spanish = (cursor.getString(cursor
							.getColumnIndex("Spanish")));
					mArticle.spanish_text = (cursor.getString(cursor
							.getColumnIndex("spanish_text")));

					mArticle.presenceimage1 = (cursor.getString(cursor
							.getColumnIndex("presenceimage1")));
					mArticle.presencesound1 = (cursor.getString(cursor
							.getColumnIndex("presencesound1")));
					mArticle.presencesound2 = (cursor.getString(cursor
							.getColumnIndex("presencesound2")));
					mArticle.presencevideo1 = (cursor.getString(cursor
							.getColumnIndex("presencevideo1")));
					mArticle.ques_avail = (cursor.getString(cursor
							.getColumnIndex("questions_available")));
					mArticle.pollactivated = (cursor.getString(cursor
							.getColumnIndex("poll_activated")));
					mArticle.pollurl = (cursor.getString(cursor
							.getColumnIndex("poll_url")));
					mArticle.fact = (cursor.getString(cursor
							.getColumnIndex("article_fact")));
					mArticle.act = (cursor.getString(cursor
							.getColumnIndex("article_act")));
					mArticle.author_info = (cursor.getString(cursor
							.getColumnIndex("author_info")));
					mArticle.citation = (cursor.getString(cursor
							.getColumnIndex("Citation")));
					mArticle.bio1 = (cursor.getString(cursor
							.getColumnIndex("Bio1")));
					loadArticleData(mArticle);

					((DetailActivity) sActivityInstance)
							.setArticleDetailControls(this, mArticle);

				} while (cursor.moveToNext());
			}
			// The network refresh starts even when no row matched, so an article that is not
			// stored yet is still fetched. Only a null cursor skips the refresh.
			cursor.close();

			mDetailAsync = new ArticleDetailAsync();
			mDetailAsync.execute(mArticle);
		}

	}

	/**
	 * Renders an Article in order: the images, the banner colours and the poll button, then the
	 * HTML for the web view. It is called with the cached row and again after the fetch, and in
	 * both cases it receives the object passed from onQueryComplete.
	 */
	public void loadArticleData(Article nArticle) {

		mArticle = nArticle;

		// The background image loads only on displays at least 800 wide, except exactly 1080. For
		// example, width 900 loads it, while widths 1080 and 720 do not.
		if (Utils.displayWidth(sActivityInstance) >= 800
			&& Utils.displayWidth(sActivityInstance) != 1080) {
			ImageLoader.getInstance().displayImage(
					BASE_URL + "/" + nArticle.articleBackgImageUrl,
					articleBackgroundImage, mOptionsImage);
		}
		ImageLoader.getInstance().displayImage(
				BASE_URL + "/" + nArticle.articleImageUrl, articleMainImage,
				mOptionsImage);
		setBannerImage(nArticle.header1);

		View btnOpinion = getView()
				.findViewById(R.id.btn_opinion);

		// The poll button shows for any value other than null, empty or "false". INVISIBLE rather
		// than GONE keeps its space in the layout.
		if (mArticle.pollactivated != null
				&& !mArticle.pollactivated.equals("false")
				&& !mArticle.pollactivated.equals("")) {

			btnOpinion.setVisibility(View.VISIBLE);

		} else {

			btnOpinion.setVisibility(View.INVISIBLE);
		}

		// Joins the two subtitles with a space. "A" and "B" give "A B", while soustitre2 = "B"
		// alone gives " B" with a leading space.
		subHeadertext = "";
		if (nArticle.soustitre1 != null) {
			subHeadertext = nArticle.soustitre1;
		}
		if (nArticle.soustitre2 != null) {
			subHeadertext = subHeadertext + " " + nArticle.soustitre2;
		}
		// Widths 1080 and 768 use fixed sizes of 25 and 20. Other widths convert the dimension
		// resources from pixels back to dp and truncate to int; for example, a 36px dimension at
		// density 2.0 gives 18.
		int HeaderTextSizeNum = 0;

		 if (Utils.displayWidth(sActivityInstance) == 1080) {
			mHeaderTextSize = "25";
			mSubheaderTextSize = "20";
		} else if (Utils.displayWidth(sActivityInstance) == 768) {
			mHeaderTextSize = "25";
			mSubheaderTextSize = "20";
		} else {
			HeaderTextSizeNum = (int) (getResources().getDimension(
					R.dimen.article_header_text_size) / getResources()
					.getDisplayMetrics().density);
			mHeaderTextSize = "" + HeaderTextSizeNum;

			int HeaderSubTextSizeNum = (int) (getResources().getDimension(
					R.dimen.article_subheader_text_size) / getResources()
					.getDisplayMetrics().density);
			mSubheaderTextSize = "" + HeaderSubTextSizeNum;
		}
		// Title document: a bold title, then an italic subtitle whose bottom margin equals the
		// header size. It is built only when a title exists; otherwise the previous document
		// stays.
		if (nArticle.titre1 != null) {
			mArticleDetailDocument = "<html><body>"
					+ "<div style=\"font-family:helvatica;" + "font-size:"
					+ mHeaderTextSize + "px;"
					+ "font-weight: bold;margin-top:5px;\">" + nArticle.titre1
					+ "</div>"
					+ "<div style=\"font-family:helvatica;" + "font-size:"
					+ mSubheaderTextSize + "px;"
					+ "font-style: italic;font-weight: bold;margin-bottom: "
					+ mHeaderTextSize + "px;" + "\"> "
					+ "" + subHeadertext + "</div>" + "</body></html>";
		}
		if (nArticle.articleText != null) {

			String articleText;

			// Spanish text is shown only when the article has a Spanish version (spanish is
			// neither null nor "non") and the preference selects Spanish. That branch sets the
			// Spanish caption directly instead of calling loadCaption. If spanish_text has not
			// been fetched yet it is null, and the document stays the title-only version.
			if (nArticle.spanish == null || nArticle.spanish.equals("non")) {

				loadCaption(nArticle);
				articleText = nArticle.articleText;

			} else {

				if (PrefrenceUtils.isSpanish() == true) {

					articleText = nArticle.spanish_text;
					mCaptionTextBtn.setText(nArticle.caption11_spanish);
				} else {

					loadCaption(nArticle);
					articleText = nArticle.articleText;
				}
			}

			// Prepend the title block unless there is no title or the stored text already
			// contains it
			if (articleText != null && nArticle.titre1 != null
					&& !articleText.contains("helvatica;" + "font-size:"
							+ mHeaderTextSize + "px;")) {
				// The title document, itself wrapped in html and body tags, replaces the opening
				// html tag of the stored text, so the title markup lands ahead of the article's
				// own content. Text without an html tag passes through replace unchanged.
				mArticleDetailDocument = articleText
						.toString()
						.replace(
								"<html>",
								mArticleDetailDocument);
			} else if (articleText != null) {
				mArticleDetailDocument = articleText.toString();
			}
		}

		mArticleView.loadDataWithBaseURL(null, mArticleDetailDocument,
				"text/html", "utf-8", null);
		mArticleView.setHighlightId(sActivityInstance, nArticle);
	}

	/**
	 * Prefers caption11 when it is non-empty; otherwise it takes caption12, even when that is null
	 * or empty.
	 */
	public void loadCaption(Article article) {
		String caption;
		if (article.caption11 != null && !article.caption11.equals("")) {
			caption = article.caption11;
		} else {
			caption = article.caption12;
		}

		mCaptionTextBtn.setText(caption);
	}

	/**
	 * Registers the login receiver each time a view is created. onDestroyView unregisters it, so
	 * there is one registration per view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.adapter_detail_layout, container,
				false);

		IntentFilter filter = new IntentFilter(
				ACTION_ON_LOGIN_CHANGED);
		mReceiver = new LoginReceiver(this);
		LocalBroadcastManager.getInstance(
				sActivityInstance.getApplicationContext()).registerReceiver(
				mReceiver, filter);

		return view;
	}

	/**
	 * Binds the views, installs the listeners and the web view settings, then starts the query
	 * whose result drives the first render. The query is started last so that onQueryComplete
	 * finds mArticleView and the caption button already bound.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		articleBackgroundImage = (ImageView) view
				.findViewById(R.id.article_image_view);
		articleMainImage = (ImageView) view.findViewById(R.id.detail_backg_img);
		detailHeaderImage = (ImageView) view.findViewById(R.id.header_image);
		mHomeButton = (ImageView) view.findViewById(R.id.home_back_btn);
		mMapButton = (ImageView) view.findViewById(R.id.map_view);
		captionImage = (ImageView) view.findViewById(R.id.caption_close_btn);
		mCaptionTextBtn = (Button) view.findViewById(R.id.caption_text_btn);
		mCaptionTextLayout = (LinearLayout) view
				.findViewById(R.id.caption_text_layout);
		mColoredLineView = view.findViewById(R.id.colored_line_view);
		mColoredLineView1 = view.findViewById(R.id.colored_line_view1);
		mChatRoomBtn = (ImageView)view.findViewById(R.id.chat_btn);
		// At widths of 800 or more the second coloured line is hidden, except at exactly 1080,
		// where it is shown. Below 800 the layout's own visibility applies.
		if (Utils.displayWidth(sActivityInstance) >= 800){
			mColoredLineView1.setVisibility(View.GONE);
			if (Utils.displayWidth(sActivityInstance) == 1080){
				mColoredLineView1.setVisibility(View.VISIBLE);
			}
			}

		// Touches on the root view reach onTouch, which closes an open caption panel.
		view.setOnTouchListener(this);

		// The caption starts collapsed. The small caption image opens the text panel through
		// rightSwipe, and tapping the text closes it through leftSwipe.
		captionImage.setVisibility(View.VISIBLE);
		captionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rightSwipe();
			}

		});
		mCaptionTextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				leftSwipe();
			}

		});

		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();
			}

		});

		mMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map needs a connection. Audio is stopped before leaving, and an offline user
				// gets an alert instead of the map.
				if (Utils.isConnectingToInternet(sActivityInstance)) {

					((DetailActivity) sActivityInstance).stopAudioPlayback();
					Intent intent = new Intent(
							NewsOMeticApplication.getInstance(),
							MapActivity.class);
					intent.putExtra(ARG_EDITION_INDEX,
							mArticle.editionIndex);
					intent.putExtra(ARG_ARTICLE_INDEX, mArticle.articleId);

					getActivity().startActivity(intent);

				} else {
					((BaseActivity) sActivityInstance)
							.ExceptionAlert(
									getString(R.string.network_error),
									"En mode hors-ligne, il n'est pas possible de voir la carte.");
				}

			}

		});
		
		mChatRoomBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			
				// Logged-in users open the chat room. Others get a help popup anchored to the
				// tapped button. onResume dims the button using the same token test.
				if(PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0){
					Intent intent = new Intent(getActivity(),
							ChatRoomActivity.class);
					getActivity().startActivity(intent);
				}		
				else{
					// The popup is kept in a field and built with the application context.
					chromeHelpPopup = new ChromeHelpPopLeft(
							getActivity().getApplicationContext(), getResources().getString(R.string.chat_pop_text));
					chromeHelpPopup.show(v);
				}
					

			}

		});

		// On a freshly created fragment header1 is still null here, so nothing changes until
		// loadArticleData calls this again. When the view is recreated for an article that is
		// already loaded, the section colours are restored at once.
		setBannerImage(mArticle.header1);
		mArticleView = (BTWebView) view.findViewById(R.id.detail_webview);
		WebSettings webSettings = mArticleView.getSettings();
		// JavaScript is required for the jQuery, rangy and selection scripts that the fetch
		// injects into the article head.
		webSettings.setJavaScriptEnabled(true);
		mArticleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mArticleView.setHorizontalScrollBarEnabled(false);
		
		// With the wide viewport off and the single-column layout, text wraps to the screen width,
		// matching the disabled horizontal scroll bar.
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		mArticleView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mArticleView.setWebViewClient(new myWebViewClient());

		View btnOpinion = getView()
				.findViewById(R.id.btn_opinion);
		btnOpinion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// pollurl is read at click time, so it reflects the latest values that were
				// fetched.
				String url = mArticle.pollurl;

				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						OpinionActivity.class);
				intent.putExtra(ARG_URL, url);

				startActivity(intent);
			}
		});

		NotifyingAsyncQueryHandler mHandler = new NotifyingAsyncQueryHandler(
				getActivity().getContentResolver(), this);
		// The result arrives in onQueryComplete, which renders the row and then starts the server
		// refresh.
		mHandler.startQuery(token, null, NewsOMeticContract.Articles.CONTENT_URI, null,
				"Edition_Id=? AND _id = ? ", new String[] {
						editionId, articleId + "" }, null);
	}

	/**
	 * Repeats the initial query. Whenever the cursor is non-null, onQueryComplete re-renders the
	 * stored row and then refreshes it from the server again.
	 */
	public void getUpdateData() {

		NotifyingAsyncQueryHandler mHandler = new NotifyingAsyncQueryHandler(
				getActivity().getContentResolver(), this);
		mHandler.startQuery(token, null, NewsOMeticContract.Articles.CONTENT_URI, null,
				"Edition_Id=? AND _id = ? ", new String[] {
						editionId, articleId + "" }, null);

	}

	/**
	 * The Spanish preference picks sound2; otherwise sound1 is used. Both are relative to
	 * BASE_URL.
	 */
	public String getAudioUrl() {
		if (PrefrenceUtils.isSpanish()) {
			return BASE_URL + "/" + mArticle.sound2;
		} else {
			return BASE_URL + "/" + mArticle.sound1;
		}
	}

	/**
	 * Returned as stored, without the BASE_URL prefix.
	 */
	public String getVideoUrl() {

		return mArticle.video1;
	}

	public Article getArticle() {
		return mArticle;
	}

	/**
	 * Fetches the article HTML and its value set in the background and saves them. exception
	 * records why a run failed: 401 for an authorisation rejection, 2 for I/O, and 1 for any other
	 * error.
	 */
	private class ArticleDetailAsync extends AsyncTask<Article, Void, Boolean> {

		int exception = 0;

		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {

			// One executor per run. It is released in finally, whether or not the requests
			// succeed.
			APIExecutor apiExecutor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			// params[0] is the fragment's mArticle as passed from onQueryComplete, so the fields
			// set below change the fragment's own article.
			article = params[0];

			boolean success = true;
			try {

				Map<String, String> parameters = new LinkedHashMap<String, String>();

				// The article id comes from the fragment's field and the edition index from the
				// article. The login token is sent only when it is non-empty.
				parameters.put(PARAM_ARTICLE, Integer.toString(articleId));
				parameters.put(PARAM_EDITION,
						Integer.toString(article.editionIndex));
				parameters.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
				parameters.put(PARAM_GRADE, PrefrenceUtils.getGrade());
				if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0) {

					parameters.put(PARAM_AUTH_TOKEN, PrefrenceUtils.getLoginToken());
				}
				String articleDetail = "";

				ArticleResponse articleValuesResponse = null;

				// Edition index -1 selects the cover text endpoint and a values path of
				// DETAIL_ARTICLE_VALUES + id + ".php". For example, id 12 gives
				// DETAIL_ARTICLE_VALUES + "12.php". Any other index uses the past-edition text
				// endpoint with ARTICLE_PAST as the suffix.
				if (editionIndex == -1) {

					articleDetail = ((ArticleResponse) apiExecutor
							.executeAndGet(NewsApiTypes.DETAIL_COVER_TEXT.url,
									parameters, new ArticleHandler(
											NewsOMeticApplication.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET)).getArticleDetail();

					articleValuesResponse = (ArticleResponse) apiExecutor
							.executeAndGet(DETAIL_ARTICLE_VALUES + articleId
									+ ".php", parameters,
									new ArticleValuesHandler(
													NewsOMeticApplication
															.getInstance(),
													NewsApiTypes.CURRENT_EDITION),
									APIExecutor.RequestType.GET);
				} else {

					articleDetail = ((ArticleResponse) apiExecutor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									parameters,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET)).getArticleDetail();

					articleValuesResponse = (ArticleResponse) apiExecutor
							.executeAndGet(DETAIL_ARTICLE_VALUES + articleId
									+ ARTICLE_PAST, parameters,
									new ArticleValuesHandler(
													NewsOMeticApplication
															.getInstance(),
													NewsApiTypes.CURRENT_EDITION),
									APIExecutor.RequestType.GET);
				}
				
				// Inject the highlighting scripts into the page head
				articleDetail = articleDetail
						.replace(
								"<head>",
								"<head><script src=\"file:///android_asset/jquery.js\"></script><script src=\"file:///android_asset/rangy-core.js\"></script><script src=\"file:///android_asset/rangy-serializer.js\"></script><script src=\"file:///android_asset/search.js\"></script><script src=\"file:///android_asset/android.selection.js\"></script>");
				


				// The fetched text, with the scripts already injected, is what updateArticleInDB
				// stores and loadArticleData renders.
				article.articleText = articleDetail;
				article.articleId = articleId;
				article.editionId = editionId;
				article.editionIndex = editionIndex;
				article.header1 = articleValuesResponse.getArticleValues().header1;
				article.titre1 = articleValuesResponse.getArticleValues().titre1;
				article.fond1 = articleValuesResponse.getArticleValues().fond1;
				article.soustitre1 = articleValuesResponse.getArticleValues().soustitre1;
				article.soustitre2 = articleValuesResponse.getArticleValues().soustitre2;
				article.fond11 = articleValuesResponse.getArticleValues().fond11;
				article.caption11 = articleValuesResponse.getArticleValues().caption11;
				article.caption12 = articleValuesResponse.getArticleValues().caption12;
				article.caption11_spanish = articleValuesResponse
						.getArticleValues().caption11_spanish;
				article.spanish = articleValuesResponse.getArticleValues().spanish;
				article.author1 = articleValuesResponse.getArticleValues().author1;
				article.bio1 = articleValuesResponse.getArticleValues().bio1;
				article.video1 = articleValuesResponse.getArticleValues().video1;
				article.sound1 = articleValuesResponse.getArticleValues().sound1;
				article.sound2 = articleValuesResponse.getArticleValues().sound2;
				article.presenceimage1 = articleValuesResponse
						.getArticleValues().presenceimage1;
				article.presencesound1 = articleValuesResponse
						.getArticleValues().presencesound1;
				article.presencesound2 = articleValuesResponse
						.getArticleValues().presencesound2;
				article.presencevideo1 = articleValuesResponse
						.getArticleValues().presencevideo1;
				article.pollactivated = articleValuesResponse
						.getArticleValues().pollactivated;
				article.pollurl = articleValuesResponse.getArticleValues().pollurl;
				article.quesList = articleValuesResponse.getArticleValues().quesList;
				article.fact = articleValuesResponse.getArticleValues().fact;
				article.act = articleValuesResponse.getArticleValues().act;
				article.author_info = articleValuesResponse.getArticleValues().author_info;
				article.citation = articleValuesResponse.getArticleValues().citation;
				// update_timestamp takes the timestamp read from the cached row, not a value from
				// the server.
				article.update_timestamp = mArticle.timestamp;

				// ques_avail mirrors the questions_available column that updateArticleInDB writes:
				// "1" with at least one question, "0" otherwise.
				if (article.quesList != null && article.quesList.size() > 0) {

					article.ques_avail = "1";
				} else {

					article.ques_avail = "0";
				}

				// The database write runs on this background thread, before onPostExecute renders.
				updateArticleInDB(article);
			} catch (APIHandlingException e) {
				e.printStackTrace();

				success = false;
				// Only the API exception carries a status code. A 401 is kept apart so
				// onPostExecute can clear the login.
				if (e.getStatusCode() == 401) {

					exception = 401;
				} else {
					exception = 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				exception = 2;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				exception = 1;

			} finally {
				apiExecutor.release();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment's view no longer exists by the time the requests
			// finish.
			if (getView() != null) {
				if (result != null && result == true) {
					// The Spanish text is fetched only for articles whose spanish field equals
					// "oui", and only after the main refresh succeeded.
					if (article.spanish != null
							&& (article.spanish == "oui" || article.spanish
									.equals("oui"))) {
						mDetailSpanishAsync = new ArticleSpanishAsync();
						mDetailSpanishAsync.execute(article);
					}
					((DetailActivity) sActivityInstance)
							.setArticleDetailControls(DetailFragment.this,
									article);

					loadArticleData(article);

				} else {

					// Every failing path sets a code in its catch block, so one of these cases
					// always applies when result is false.
					switch (exception) {
					case 401:
						// A 401 discards the stored token before the alert appears. The alert's
						// button opens LoginActivity, and REORDER_TO_FRONT brings an existing
						// instance forward instead of stacking another one.
						PrefrenceUtils.saveLoginToken(null);
						
						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.error),
										getString(R.string.login_error),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
												Intent LoginActivityIntent = new Intent(
														sActivityInstance, LoginActivity.class);
												LoginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												sActivityInstance.startActivity(LoginActivityIntent);
																	
											}
										});
						break;

					case 2:
						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.network_error),
										getString(R.string.low_network_error));
						break;
					case 1:

						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.error),
										getString(R.string.parsing_error));
						break;
					}
				}
			}
		}

	}

	/**
	 * Fetches the Spanish text from the same endpoints as the main text, distinguished by
	 * PARAM_TEXT, and stores it. Error codes are 1 for any API error, including a 401, which here
	 * does not clear the login; 2 for I/O; and 3 for anything else. Codes 1 and 3 show the same
	 * alert.
	 */
	private class ArticleSpanishAsync extends
			AsyncTask<Article, Void, Boolean> {

		int exception = 0;

		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {

			APIExecutor apiExecutor = new APIExecutor(
					NewsOMeticApplication.getInstance());

			article = params[0];

			boolean success = true;
			try {
				Map<String, String> paramsspanish = new LinkedHashMap<String, String>();

				paramsspanish.put(PARAM_ARTICLE, Integer.toString(articleId));
				paramsspanish.put(PARAM_EDITION, Integer.toString(article.editionIndex));
				paramsspanish.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
				paramsspanish.put(PARAM_TEXT, ARTICLE_SPANISH_TEXT);

				paramsspanish.put(PARAM_GRADE, PrefrenceUtils.getGrade());
				if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0) {

					paramsspanish
							.put(PARAM_AUTH_TOKEN, PrefrenceUtils.getLoginToken());
				}

				String articleSpanishDetail = "";
				// Chooses between the cover and past-edition endpoints with the same -1 test as
				// the main fetch.
				if (editionIndex == -1) {

					articleSpanishDetail = ((ArticleResponse) apiExecutor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_TEXT.url,
									paramsspanish,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET)).getArticleDetail();
				} else {

					articleSpanishDetail = ((ArticleResponse) apiExecutor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									paramsspanish,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET)).getArticleDetail();

				}

				// The in-memory article keeps the text as received. Only the copy written by
				// updateArticleSpanishInDB gets the script tags.
				article.spanish_text = articleSpanishDetail;
				updateArticleSpanishInDB(article);

			} catch (APIHandlingException e) {
				e.printStackTrace();
				success = false;
				exception = 1;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				exception = 2;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				exception = 3;
			} finally {
				apiExecutor.release();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getView() != null) {
				// On success only the activity's controls are refreshed with the article. The web
				// view is not reloaded here.
				if (result != null && result) {
					((DetailActivity) sActivityInstance)
							.setArticleDetailControls(DetailFragment.this,
									article);
				} else {

					switch (exception) {

					case 2:
						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.network_error),
										getString(R.string.low_network_error));
						break;
					case 1:
					case 3:
						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.error),
										getString(R.string.parsing_error));
						break;
					}
				}
			}
		}

	}

	/**
	 * Returning false lets the web view follow links itself instead of handing them to another
	 * app.
	 */
	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "Error code " +errorCode+ "  Desc: - " +description+ "  failing url " +failingUrl);
		}

		/**
		 * The default WebViewClient handling cancels the load, so a page with a certificate error
		 * is not shown and the error is only logged.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			super.onReceivedSslError(view, handler, error);
			Log.e(TAG, "SslError " +error.getPrimaryError());
		}

	}

	/**
	 * Opens the caption panel: it hides the tab image, shows the text layout with the right-swipe
	 * animation and records the open state in flagRight, which onTouch and onPause check.
	 */
	public void rightSwipe() {

		captionImage.setVisibility(View.GONE);
		mCaptionTextLayout.setVisibility(View.VISIBLE);
		Animation RightSwipe = AnimationUtils.loadAnimation(
				NewsOMeticApplication.getInstance(), R.anim.caption_right_swipe);
		mCaptionTextLayout.startAnimation(RightSwipe);

		flagRight = true;
	}

	/**
	 * Closes the panel. The layout is set to GONE before the left-swipe animation starts on it.
	 */
	public void leftSwipe() {

		mCaptionTextLayout.setVisibility(View.GONE);
		captionImage.setVisibility(View.VISIBLE);
		Animation LeftSwipe = AnimationUtils.loadAnimation(
				NewsOMeticApplication.getInstance(), R.anim.caption_left_swipe);
		mCaptionTextLayout.startAnimation(LeftSwipe);
		flagRight = false;
	}

	/**
	 * Closes the panel without animation and leaves flagRight unchanged.
	 */
	public void leftLayoutGone() {

		captionImage.setVisibility(View.VISIBLE);
		mCaptionTextLayout.setVisibility(View.GONE);
	}

	/**
	 * An open caption is collapsed without animation, so the page comes back closed. Audio in the
	 * activity is stopped whenever this page pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (flagRight) {

			mCaptionTextLayout.setVisibility(View.GONE);
			captionImage.setVisibility(View.VISIBLE);
			flagRight = false;
		}
		((DetailActivity) sActivityInstance).stopAudioPlayback();
	}

	/**
	 * Maps the header1 file name to the caption, banner and line colour resources for that
	 * section. Null, empty and unknown names leave the current backgrounds in place. "animals.png"
	 * and "animal.png" share the caption and colour but use different banner drawables.
	 */
	private void setBannerImage(String header1) {
		if (header1 != null && header1 != "") {
			if (header1.equals("arts.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_art);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_art_stretch);
				detailHeaderImage.setBackgroundResource(R.drawable.banner_art);
				mColoredLineView.setBackgroundResource(R.color.color_art);
				mColoredLineView1.setBackgroundResource(R.color.color_art);

			} else if (header1.equals("us.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_us);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_us_stretch);
				detailHeaderImage.setBackgroundResource(R.drawable.banner_us);
				mColoredLineView.setBackgroundResource(R.color.color_us);
				mColoredLineView1.setBackgroundResource(R.color.color_us);
			} else if (header1.equals("around.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_around);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_around_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_around);
				mColoredLineView.setBackgroundResource(R.color.color_around);
				mColoredLineView1.setBackgroundResource(R.color.color_around);
			} else if (header1.equals("discovery.png")) {

				captionImage
						.setBackgroundResource(R.drawable.caption_discovery);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_discovery_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_discovery);
				mColoredLineView.setBackgroundResource(R.color.color_discovery);
				mColoredLineView1.setBackgroundResource(R.color.color_discovery);
			} else if (header1.equals("kids.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_kid);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_kid_stretch);
				detailHeaderImage.setBackgroundResource(R.drawable.banner_kid);
				mColoredLineView.setBackgroundResource(R.color.color_kid);
				mColoredLineView1.setBackgroundResource(R.color.color_kid);
			} else if (header1.equals("wacky.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_wacky);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_wacky_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_wacky);
				mColoredLineView.setBackgroundResource(R.color.color_wacky);
				mColoredLineView1.setBackgroundResource(R.color.color_wacky);
			} else if (header1.equals("sports.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_sport);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_sport_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_sport);
				mColoredLineView.setBackgroundResource(R.color.color_sport);
				mColoredLineView1.setBackgroundResource(R.color.color_sport);
			} else if (header1.equals("animals.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_animal);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_animal_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_animals);
				mColoredLineView.setBackgroundResource(R.color.color_animal);
				mColoredLineView1.setBackgroundResource(R.color.color_animal);
			} else if (header1.equals("animal.png")) {

				captionImage.setBackgroundResource(R.drawable.caption_animal);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.caption_animal_stretch);
				detailHeaderImage
						.setBackgroundResource(R.drawable.banner_animal);
				mColoredLineView.setBackgroundResource(R.color.color_animal);
				mColoredLineView1.setBackgroundResource(R.color.color_animal);

			}
		}
	}

	/**
	 * Destroys the web view to release its resources, then drops the reference.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mArticleView.destroy();
		mArticleView = null;

	}

	/**
	 * Writes the fetched values into the article's row, matched on the fragment's edition id and
	 * article id, and inserts each question together with its answers. spanish_text and timestamp
	 * are not in the values, so those columns keep what they held.
	 */
	private void updateArticleInDB(Article article) {

		ContentValues values = new ContentValues();

		values.put("Article_Text", article.articleText);
		values.put("Header1", article.header1);
		values.put("Titre1", article.titre1);
		values.put("Fond1", article.fond1);
		values.put("Soustitre1", article.soustitre1);
		values.put("Soustitre2", article.soustitre2);
		values.put("Fond11", article.fond11);
		values.put("Caption11", article.caption11);
		values.put("Caption12", article.caption12);
		values.put("Author1", article.author1);
		values.put("Bio1", article.bio1);
		values.put("Video1", article.video1);
		values.put("Sound1", article.sound1);
		values.put("Sound2", article.sound2);
		values.put("presenceimage1", article.presenceimage1);
		values.put("presencesound1", article.presencesound1);
		values.put("presencesound2", article.presencesound2);
		values.put("presencevideo1", article.presencevideo1);
		values.put("Caption11_spanish", article.caption11_spanish);
		values.put("Spanish", article.spanish);
		values.put("article_fact", article.fact);
		values.put("article_act", article.act);
		values.put("author_info", article.author_info);
		values.put("Citation", article.citation);
		values.put("update_timestamp", article.update_timestamp);
		values.put("poll_activated", article.pollactivated);
		values.put("poll_url", article.pollurl);
		if (article.quesList != null && article.quesList.size() > 0) {

			for (int i = 0; i < article.quesList.size(); i++) {
				insertQuestionInDB(article.quesList.get(i));
			}
			values.put("questions_available", "1");
		} else {

			values.put("questions_available", "0");
		}

		NewsOMeticApplication.getInstance().getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI, values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId, articleId + "" });

	}

	/**
	 * Inserts one question row, then one answer row per answer, all tagged with the fragment's
	 * edition id, edition index and article id. Answers are skipped when the list is null.
	 */
	private void insertQuestionInDB(Question ques) {

		ContentValues values = new ContentValues();
		values.put("Question_id", ques.question_id);
		values.put("QuestionTEXT", ques.question);
		values.put("QuestionType", ques.type);
		values.put("Edition_Id", editionId);
		values.put("Edition_Index", editionIndex);
		values.put("Article_id", articleId);
		NewsOMeticApplication.getInstance().getContentResolver()
				.insert(NewsOMeticContract.Questions.CONTENT_URI, values);

		if (ques.answerList != null) {
			for (int i = 0; i < ques.answerList.size(); i++) {
				ContentValues valuesAns = new ContentValues();

				valuesAns.put("Question_id", ques.question_id);
				valuesAns.put("Answer_id", ques.answerList.get(i).answer_id);
				valuesAns.put("AnswerText",
						ques.answerList.get(i).question_text);
				valuesAns.put("IsCorrect",
						ques.answerList.get(i).is_correct);
				valuesAns.put("Edition_Id", editionId);
				valuesAns.put("Edition_Index", editionIndex);
				valuesAns.put("Article_id", articleId);

				NewsOMeticApplication.getInstance().getContentResolver()
						.insert(NewsOMeticContract.Answers.CONTENT_URI, valuesAns);
			}
		}
	}

	/**
	 * True while the caption text panel is open.
	 */
	private boolean flagRight = false;
	private ArticleDetailAsync mDetailAsync;
	private ArticleSpanishAsync mDetailSpanishAsync;

	/**
	 * Writes only the spanish_text column, after adding the same script tags that the main fetch
	 * adds to the main text.
	 */
	private void updateArticleSpanishInDB(Article article) {

		ContentValues values = new ContentValues();

		String spanisharticletextwithJs = article.spanish_text
				.replace(
						"<head>",
						"<head><script src=\"file:///android_asset/jquery.js\"></script><script src=\"file:///android_asset/rangy-core.js\"></script><script src=\"file:///android_asset/rangy-serializer.js\"></script><script src=\"file:///android_asset/search.js\"></script><script src=\"file:///android_asset/android.selection.js\"></script>");

		values.put("spanish_text", spanisharticletextwithJs);
		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI, values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId, articleId + "" });
	}

	/**
	 * Any touch on the root view closes an open caption panel. Returning true consumes every event
	 * on the root view, whether the panel is open or not.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (getView() != null) {

			if (flagRight) {

				leftSwipe();
				flagRight = false;
			}
		}

		return true;
	}

	/**
	 * Saves highlighted HTML to the column of the language currently selected, so it writes
	 * spanish_text when Spanish is on. The same values go to the Articles row and, only when a
	 * saved copy with the same ids exists, to the SavedArticles row.
	 */
	public void updateHighlightEnglishArticle(String articleText, String ArticleId,
			String EditionId) {

		ContentValues values = new ContentValues();

		if (PrefrenceUtils.isSpanish() == false) {
			System.out.println("articleText::::::::::11111111111:::::::::::::::::::::::;"
					+ EditionId+"::::::::::article id :::::::;;"+ArticleId);

		
			values.put("Article_Text", articleText);
		} 
		else {
			
			values.put("spanish_text", articleText);
		}
		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI, values,
						"Edition_Id=?  AND _id = ? ",
						new String[] { EditionId, ArticleId + "" });
		
		
		// Only counts matching saved rows, to decide whether the second update is needed.
		Cursor c= NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String [] {"_id"}, "Edition_Id=? AND _id = ? ",new String[] { EditionId, ArticleId + "" }, null)	;
		
		if(c.getCount() > 0){
			
			NewsOMeticApplication
			.getInstance()
			.getContentResolver()
			.update(NewsOMeticContract.SavedArticles.CONTENT_URI, values,
					"Edition_Id=?  AND _id = ? ",
					new String[] { EditionId, ArticleId + "" });
		}
		c.close();
	}

	/**
	 * Replaces whatever is in ques_container with a new QuestionFragment, under the tag that
	 * removeQuestionFragment looks up.
	 */
	public void addQuestionFragment(Bundle args) {

		getChildFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.grow_fade_in_center,
						R.anim.shrink_fade_out_center)
				.replace(R.id.ques_container,
						QuestionFragment.getInstance(args), "QuesFragment").commit();
	}

	/**
	 * Sets ques_avail to "2" in memory only. The fetch and database code use "0" and "1", and
	 * nothing here persists this value.
	 */
	public void saveQuesState() {

		mArticle.ques_avail = "2";
	}

	/**
	 * Does nothing when no fragment with the tag is attached.
	 */
	public void removeQuestionFragment() {

		if (getChildFragmentManager().findFragmentByTag("QuesFragment") != null) {
			getChildFragmentManager().beginTransaction()
					.remove(getChildFragmentManager().findFragmentByTag("QuesFragment")).commit();
		}
	}
	
	/**
	 * Static and holding only a weak reference, so the registration kept by LocalBroadcastManager
	 * does not keep a destroyed fragment alive.
	 */
	private static class LoginReceiver extends BroadcastReceiver {
		private WeakReference<DetailFragment> reference;

		public LoginReceiver(DetailFragment fragment) {
			this.reference = new WeakReference<DetailFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (reference.get() != null) {

			}
		}
	}
	
	private LoginReceiver mReceiver;
	
	/**
	 * Pairs with the registration in onCreateView. Nulling the field drops the receiver, so the
	 * next view creation registers a fresh one.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		LocalBroadcastManager.getInstance(
				sActivityInstance.getApplicationContext()).unregisterReceiver(
				mReceiver);
		mReceiver = null;
	}
	private ChromeHelpPopLeft chromeHelpPopup;
	/**
	 * Full opacity when a login token is present and 0.7 otherwise, matching the test the chat
	 * button applies on click.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0){
			mChatRoomBtn.setAlpha(1.0f);
		}		
		else{
			mChatRoomBtn.setAlpha(0.7f);
		}
	}
}
