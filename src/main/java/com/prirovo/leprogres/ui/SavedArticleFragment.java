/*
 * Shows one article that was saved for offline reading, using the article id, edition index and
 * edition id that newInstance puts into the fragment arguments. onCreate reads those values and
 * builds a per-user folder path under external storage. onActivityCreated binds the views, sets up
 * the WebView and starts a CursorLoader on the saved-articles table. When the row arrives,
 * onLoadFinished copies its columns into the shared mArticle, and loadArticleData builds the HTML
 * and shows images from local files. The article is then handed to the hosting
 * SavedArticleActivity. A caption panel opens with rightSwipe and closes with leftSwipe, and
 * flagRight records whether it is open; touches and onPause close it.
 * updateHighlightEnglishArticle writes highlighted markup back to the saved row, and also to the
 * live articles row when one exists.
 */
package com.prirovo.leprogres.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.prirovo.leprogres.BTWebView;
import com.prirovo.leprogres.MapActivity;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.OpinionActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.SavedArticleActivity;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implements LoaderCallbacks so that it receives its own saved-article cursor. It is also the
 * touch listener for its root view, where any touch closes an open caption panel.
 */
public class SavedArticleFragment extends BaseFragment implements APIConstants, LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {

    public static final String TAG = "SavedArticleFragment";
    /**
     * Id passed to initLoader; it only has to be unique within this fragment's own LoaderManager.
     */
    private static final int SAVED_ARTICLE_LOADER = 200;
    /**
     * Shared article state. onCreate fills in the three ids and onLoadFinished fills in the
     * content. Click handlers, getAudioUrl and getVideoUrl read it later. Until the loader
     * delivers, every other field keeps whatever a new Article starts with.
     */
    Article mArticle = new Article();

    private BTWebView articleDetailView;
    private ImageView articleBackgroundImage;
    private ImageView articleMainImage;
    /**
     * Rebuilt from scratch on each loadArticleData call and then loaded into the WebView.
     */
    private String mArticleDetailDocument;

    private DisplayImageOptions mOptionsImage;
    private String subHeadertext;
    private LinearLayout mCaptionTextLayout;
    private View mColoredLineView, mColoredLineView1;
    private Button mCaptionTextBtn;
    private ImageView captionImage;
    private ImageView mHomeButton, mMapButton, detailHeaderImage;
    /**
     * Pixel sizes kept as strings because they are pasted straight into inline CSS.
     */
    private String mHeaderTextSize, mSubheaderTextSize;
    /**
     * Set from the same arguments as articleId and editionId in onCreate.
     */
    public int highlightArticleId;
    public String highlightEditionId;
    private boolean mDataInsertedFlag = false;
    private LoginReceiver mReceiver;
    private int articleId;
    private int editionIndex;
    private String editionId;
    private int index;
    private int token = 123;
    /**
     * Remote prefix for audio files; getAudioUrl appends "/" and the stored sound file name.
     */
    private static String BASE_URL = "http://cache.kidsnews.example/dynamicv2/content";
    /**
     * Folder under the external storage root that holds this user's saved images. It is built in
     * onCreate from the package name and the user id.
     */
    public String SAVED_ARTICLE;


    /**
     * True only while the caption text panel is open. rightSwipe sets it; leftSwipe, onPause and
     * onTouch clear it.
     */
    private boolean flagRight = false;

    private File FilePath = Environment.getExternalStorageDirectory();

    /**
     * Stores the three values in the arguments bundle rather than in fields, so they survive when
     * the fragment is recreated. onCreate reads them back.
     */
    public static SavedArticleFragment newInstance(int articleId, int editionIndex, String editionId) {
        SavedArticleFragment savedArticleFragment = new SavedArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ARTICLE_INDEX, articleId);
        bundle.putInt(ARG_EDITION_INDEX, editionIndex);
        bundle.putString(ARG_EDITION_ID, editionId);
        savedArticleFragment.setArguments(bundle);
        return savedArticleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caching both in memory and on disk lets images that were shown before be reused without
        // decoding the files again.
        mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        Bundle bundle = getArguments();
        // Missing keys fall back to 0 for the two ints; a missing edition id becomes null.
        articleId = bundle.getInt(ARG_ARTICLE_INDEX, 0);
        editionIndex = bundle.getInt(ARG_EDITION_INDEX, 0);
        editionId = bundle.getString(ARG_EDITION_ID);
        mArticle.articleId = articleId;
        mArticle.editionIndex = editionIndex;
        mArticle.editionId = editionId;
        highlightEditionId = editionId;
        highlightArticleId = articleId;
        // No separator goes between the folder name and the user id. For user id 42 the path ends
        // in "Newsomatic42", so each user gets a separate folder.
        SAVED_ARTICLE = "Android/data/" + sActivityInstance.getPackageName() + File.separator + "Newsomatic" + PrefrenceUtils.getUserID() ;
    }

    /**
     * Called from onLoadFinished once mArticle holds the row. It needs the views bound in
     * onActivityCreated, which is why the loader is started only at the end of that method.
     */
    public void loadArticleData(Article nArticle ) {
        sActivityInstance.getResources().getDisplayMetrics();
        // The background image loads only when the width is at least 800 and not exactly 1080. For
        // example, 800 or 1200 load it, while 1080 and 720 do not.
        if (Utils.displayWidth(sActivityInstance) >= 800) {
            if (Utils.displayWidth(sActivityInstance) != 1080)
                ImageLoader.getInstance().displayImage("file://"+FilePath.getAbsolutePath()+File.separator+ SAVED_ARTICLE + "/" +nArticle.articleBackgImageUrl, articleBackgroundImage);

        }
        ImageLoader.getInstance().displayImage("file://"+FilePath.getAbsolutePath()+File.separator+ SAVED_ARTICLE + "/" +nArticle.articleImageUrl, articleMainImage);
        setBannerImage(nArticle.header1);
        View viewOpinion = getView().findViewById(R.id.btn_opinion);
        // The opinion button shows only when poll_activated is non-null, non-empty and not
        // "false". For example, "true" shows it and null hides it. INVISIBLE keeps the button's
        // space in the layout.
        if (mArticle.pollactivated != null && !mArticle.pollactivated.equals("false") && !mArticle.pollactivated.equals("")) {
            viewOpinion.setVisibility(View.VISIBLE);
        } else {
            viewOpinion.setVisibility(View.INVISIBLE);
        }
        // The subtitles are joined with a space. When only soustitre2 is present, the result
        // starts with a space.
        subHeadertext = "";
        if (nArticle.soustitre1 != null) {
            subHeadertext = nArticle.soustitre1;
        }
        if (nArticle.soustitre2 != null) {
            subHeadertext = subHeadertext + " " + nArticle.soustitre2;
        }

        // Widths of 1080 and 768 use fixed sizes of 25/20. Other widths take the dimension
        // resources in pixels, divide by density and truncate. For example, 36px at density 2.0
        // gives "18".
        if (Utils.displayWidth(sActivityInstance) == 1080) {
            mHeaderTextSize = "25";
            mSubheaderTextSize = "20";
        } else if (Utils.displayWidth(sActivityInstance) == 768) {
            mHeaderTextSize = "25";
            mSubheaderTextSize = "20";
        } else {
            mHeaderTextSize = "" + (int) (this.getResources().getDimension(R.dimen.article_header_text_size) / getResources().getDisplayMetrics().density);
            mSubheaderTextSize = "" + (int) (this.getResources().getDimension(R.dimen.article_subheader_text_size) / getResources().getDisplayMetrics().density);
        }
        // Reset so that a repeated load never appends to the previous document.
        mArticleDetailDocument = "";
        if (nArticle.titre1 != null) {
            System.out.println("sActivityInstance.getResources().getDimension(R.dimen.article_header_text_size)::::::::::::::::::::::" + sActivityInstance.getResources().getDimension(R.dimen.article_header_text_size));
            // A header block is produced only when titre1 is non-null; otherwise the document
            // starts as the empty string. The subheader's bottom margin reuses the header size.
            mArticleDetailDocument = "<html>" + "<body>"
                    + "<div style=\"font-family:helvatica;font-size:"+ mHeaderTextSize +"px;font-weight: bold;margin-top:5px;\">"
                    + nArticle.titre1 + "</div>"
                    + "<div style=\"font-family:helvatica;font-size:"+ mSubheaderTextSize +"px;font-style: italic;font-weight: bold;margin-bottom: "+ mHeaderTextSize+"px;\"> "
                    + subHeadertext + "</div></body></html>";

        }

        // The text source depends on two things. When spanish is null or "non", the English text
        // and caption are used. Otherwise the language preference picks either the Spanish text
        // with the Spanish caption, or the English text through loadCaption.
        if (nArticle.articleText != null) {
            String articleText=null;
            System.out.println("nArticle.spanish::::::::::::::::::;"+ nArticle.spanish);
            if (nArticle.spanish == null || nArticle.spanish.equals("non")){
                loadCaption(nArticle);
                articleText = nArticle.articleText;
            }else{
                if(PrefrenceUtils.isSpanish()){
                    articleText = nArticle.spanish_text;
                    mCaptionTextBtn.setText(nArticle.caption11_spanish);
                }else{
                    loadCaption(nArticle);
                    articleText = nArticle.articleText;
                }
            }
            // Stored text that already carries the header markup replaces the generated header
            if (articleText != null && !articleText.contains("helvatica;font-size:"+ mHeaderTextSize + "px;")) {
                // The marker check uses the current mHeaderTextSize, so it matches only stored
                // text whose header was written with the same size string.
                mArticleDetailDocument = mArticleDetailDocument + articleText.toString();
            } else {
                if (articleText != null) {
                    mArticleDetailDocument = articleText.toString();
                }
            }
        }
        // The HTML is loaded as UTF-8 with no base URL, so the document has no origin to resolve
        // relative links against. The article is then passed to the custom WebView.
        articleDetailView.loadDataWithBaseURL(null, mArticleDetailDocument, "text/html", "utf-8", null);
        articleDetailView.setHighlightId(sActivityInstance, nArticle);
    }


    /**
     * Prefers caption11; it falls back to caption12 when caption11 is null or empty.
     */
    public void loadCaption(Article article) {
        String caption = article.caption11;
        if (article.caption11 == null || article.caption11.isEmpty()) {
            caption = article.caption12;
        } else{
            caption = article.caption11;
        }
        mCaptionTextBtn.setText(caption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroyView, so its lifetime
        // follows the view's.
        View view = inflater.inflate(R.layout.adapter_detail_layout, container, false);
        final IntentFilter filter = new IntentFilter(ACTION_ON_LOGIN_CHANGED);
        mReceiver = new LoginReceiver(this);
        // Uses a local broadcast manager, so only broadcasts sent inside this app's process reach
        // the receiver.
        LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext()).registerReceiver(mReceiver, filter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups happen here rather than in onCreateView, after the view has been returned, so
        // getView is non-null.
        View view = getView();
        articleBackgroundImage = (ImageView) view.findViewById(R.id.article_image_view);
        articleMainImage = (ImageView) view.findViewById(R.id.detail_backg_img);
        detailHeaderImage = (ImageView) view.findViewById(R.id.header_image);
        mHomeButton = (ImageView) view.findViewById(R.id.home_back_btn);
        mMapButton = (ImageView) view.findViewById(R.id.map_view);
        captionImage = (ImageView) view.findViewById(R.id.caption_close_btn);
        mCaptionTextBtn = (Button) view.findViewById(R.id.caption_text_btn);
        mCaptionTextLayout = (LinearLayout) view.findViewById(R.id.caption_text_layout);
        mColoredLineView = view.findViewById(R.id.colored_line_view);
        mColoredLineView1 = view.findViewById(R.id.colored_line_view1);
        // At widths of 800 or more, the second colored line is hidden except at exactly 1080,
        // where it is shown. Below 800 it keeps its layout default.
        if (Utils.displayWidth(sActivityInstance) >= 800) {
            mColoredLineView1.setVisibility(View.GONE);
            if (Utils.displayWidth(sActivityInstance) == 1080)
                mColoredLineView1.setVisibility(View.VISIBLE);
        }
        // Any touch on the root view goes to onTouch, which closes an open caption panel.
        view.setOnTouchListener(this);
        // The caption handle opens the panel through rightSwipe, and tapping the caption text
        // closes it through leftSwipe.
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
                // Home finishes the hosting activity instead of navigating anywhere.
                sActivityInstance.finish();
            }
        });
        // The map button is hidden but still gets a listener. The listener stops audio and then
        // opens the map with mArticle's edition id and article id. Like the other casts here, it
        // requires the host to be a SavedArticleActivity.
        mMapButton.setVisibility(View.INVISIBLE);
        mMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((SavedArticleActivity) sActivityInstance).stopAudioPlayback();
                Intent i = new Intent(NewsOMeticApplication.getInstance(), MapActivity.class);
                i.putExtra(ARG_EDITION_INDEX, mArticle.editionId);
                i.putExtra(ARG_ARTICLE_INDEX, mArticle.articleId);
                getActivity().startActivity(i);
            }
        });
        // Before the loader delivers, header1 holds its initial value. loadArticleData applies the
        // banner again once the row has been read.
        setBannerImage(mArticle.header1);
        articleDetailView = (BTWebView) view.findViewById(R.id.detail_webview);
        WebSettings webSettings = articleDetailView.getSettings();
        // JavaScript is on, software layer rendering is used, and there is no wide viewport.
        // SINGLE_COLUMN layout fits the text to the screen width without horizontal scrolling.
        webSettings.setJavaScriptEnabled(true);
        articleDetailView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        articleDetailView.setHorizontalScrollBarEnabled(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        articleDetailView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        articleDetailView.setWebViewClient(new myWebViewClient());
        // Started last because its callback runs loadArticleData, which uses the WebView and views
        // set above. On recreation, initLoader can deliver existing data right away.
        getLoaderManager().initLoader(SAVED_ARTICLE_LOADER, null, this);

        View viewOpinion = getView().findViewById(R.id.btn_opinion);
        viewOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poll URL is read at click time, so the button uses whatever the latest load
                // put into mArticle.
                String url= mArticle.pollurl;
                Intent intent = new Intent(getActivity().getApplicationContext(),OpinionActivity.class);
                intent.putExtra(ARG_URL,url);
                startActivity(intent);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns are read from the saved-articles row that matches both the edition id and
        // the article id, with the id bound as a string. The application context avoids tying the
        // loader to the activity.
        return new CursorLoader(getActivity().getApplicationContext(),
                NewsOMeticContract.SavedArticles.CONTENT_URI, null, "Edition_Id=? AND _id = ? ", new String[]{editionId, "" + articleId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is used. An empty cursor leaves the screen unchanged and the activity
        // is not notified. Columns are looked up by name on each delivery.
        if (cursor.moveToFirst()) {
            mArticle.articleText = cursor.getString(cursor.getColumnIndex("Article_Text"));
            mArticle.header1 = cursor.getString(cursor.getColumnIndex("Header1"));
            mArticle.titre1 = cursor.getString(cursor.getColumnIndex("Titre1"));
            mArticle.soustitre1 = cursor.getString(cursor.getColumnIndex("Soustitre1"));
            mArticle.soustitre2 = cursor.getString(cursor.getColumnIndex("Soustitre2"));
            mArticle.video1 = cursor.getString(cursor.getColumnIndex("Video1"));
            mArticle.sound1 = cursor.getString(cursor.getColumnIndex("Sound1"));
            mArticle.sound2 = cursor.getString(cursor.getColumnIndex("Sound2"));
            mArticle.caption12 = cursor.getString(cursor.getColumnIndex("Caption12"));
            mArticle.caption11 = cursor.getString(cursor.getColumnIndex("Caption11"));
            mArticle.articleImageUrl = cursor.getString(cursor.getColumnIndex("Article_Image_Url"));
            mArticle.articleBackgImageUrl = cursor.getString(cursor.getColumnIndex("Article_Image_Backg_Url"));
            mArticle.caption11_spanish = cursor.getString(cursor.getColumnIndex("Caption11_spanish"));
            mArticle.spanish = cursor.getString(cursor.getColumnIndex("Spanish"));
            mArticle.spanish_text = cursor.getString(cursor.getColumnIndex("spanish_text"));
            mArticle.presenceimage1 = cursor.getString(cursor.getColumnIndex("presenceimage1"));
            mArticle.presencesound1 = cursor.getString(cursor.getColumnIndex("presencesound1"));
            mArticle.presencesound2 = cursor.getString(cursor.getColumnIndex("presencesound2"));
            mArticle.presencevideo1 = cursor.getString(cursor.getColumnIndex("presencevideo1"));
            mArticle.ques_avail = cursor.getString(cursor.getColumnIndex("questions_available"));
            mArticle.pollactivated = cursor.getString(cursor.getColumnIndex("poll_activated"));
            mArticle.pollurl = cursor.getString(cursor.getColumnIndex("poll_url"));
            // The content is rendered first, and only then is the filled article handed to the
            // activity for its controls.
            loadArticleData(mArticle);
            ((SavedArticleActivity) sActivityInstance).setArticleDetailControls(this,mArticle);
        }
    }

    /**
     * Values are copied out of the cursor as strings, so there is no cursor reference to drop
     * here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The sound file depends on the language preference: sound2 for Spanish, sound1 otherwise. For
     * example, sound1 "a.mp3" gives BASE_URL + "/a.mp3". Unlike the images, audio comes from the
     * remote address.
     */
    public String getAudioUrl() {
        if (PrefrenceUtils.isSpanish())
            return (BASE_URL + "/" + mArticle.sound2);
        else
            return (BASE_URL + "/" + mArticle.sound1);
    }

    /**
     * Returns the stored video value as is, with no prefix added.
     */
    public String getVideoUrl() {
        return mArticle.video1;
    }

    public Article getArticle() {

        return mArticle;
    }

    /**
     * Hides the handle, shows the caption panel with its slide-in animation, and marks the panel
     * as open.
     */
    public void rightSwipe() {
        captionImage.setVisibility(View.GONE);
        mCaptionTextLayout.setVisibility(View.VISIBLE);
        Animation RightSwipe = AnimationUtils.loadAnimation(NewsOMeticApplication.getInstance(), R.anim.caption_right_swipe);
        mCaptionTextLayout.startAnimation(RightSwipe);
        flagRight = true;
    }

    /**
     * The panel is set to GONE before the closing animation starts, then the handle is shown
     * again.
     */
    public void leftSwipe() {
        mCaptionTextLayout.setVisibility(View.GONE);
        captionImage.setVisibility(View.VISIBLE);
        Animation LeftSwipe = AnimationUtils.loadAnimation(NewsOMeticApplication.getInstance(), R.anim.caption_left_swipe);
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

    @Override
    public void onPause() {
        super.onPause();
        // An open panel is closed without animation before the screen leaves, and audio stops
        // every time the fragment pauses.
        if (flagRight) {
            mCaptionTextLayout.setVisibility(View.GONE);
            captionImage.setVisibility(View.VISIBLE);
            flagRight = false;
        }
        ((SavedArticleActivity) sActivityInstance).stopAudioPlayback();
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load links itself. Load
     * errors are only logged. For SSL errors, the base implementation cancels the load before the
     * log line runs.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "Error code " + errorCode + "  Desc: - " + description + "  failing url " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.e(TAG, "SslError " + error.getPrimaryError());
        }
    }

    /**
     * Maps the category image name in header1 to the caption handle, the caption text background,
     * the banner and both line colors. Null or empty values and unknown names leave the current
     * backgrounds as they are. "animals.png" and "animal.png" share the caption drawables and
     * color but use different banners.
     */
    private void setBannerImage(String header1) {
        if (header1 == null || header1 == "") {

        } else if (header1.equals("arts.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_art);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_art_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_art);
            mColoredLineView.setBackgroundResource(R.color.color_art);
            mColoredLineView1.setBackgroundResource(R.color.color_art);
        } else if (header1.equals("us.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_us);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_us_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_us);
            mColoredLineView.setBackgroundResource(R.color.color_us);
            mColoredLineView1.setBackgroundResource(R.color.color_us);
        } else if (header1.equals("around.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_around);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_around_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_around);
            mColoredLineView.setBackgroundResource(R.color.color_around);
            mColoredLineView1.setBackgroundResource(R.color.color_around);
        } else if (header1.equals("discovery.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_discovery);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_discovery_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_discovery);
            mColoredLineView.setBackgroundResource(R.color.color_discovery);
            mColoredLineView1.setBackgroundResource(R.color.color_discovery);
        } else if (header1.equals("kids.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_kid);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_kid_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_kid);
            mColoredLineView.setBackgroundResource(R.color.color_kid);
            mColoredLineView1.setBackgroundResource(R.color.color_kid);
        } else if (header1.equals("wacky.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_wacky);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_wacky_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_wacky);
            mColoredLineView.setBackgroundResource(R.color.color_wacky);
            mColoredLineView1.setBackgroundResource(R.color.color_wacky);
        } else if (header1.equals("sports.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_sport);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_sport_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_sport);
            mColoredLineView.setBackgroundResource(R.color.color_sport);
            mColoredLineView1.setBackgroundResource(R.color.color_sport);
        } else if (header1.equals("animals.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_animal);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_animal_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_animals);
            mColoredLineView.setBackgroundResource(R.color.color_animal);
            mColoredLineView1.setBackgroundResource(R.color.color_animal);
        } else if (header1.equals("animal.png")) {
            captionImage.setBackgroundResource(R.drawable.caption_animal);
            mCaptionTextBtn.setBackgroundResource(R.drawable.caption_animal_stretch);
            detailHeaderImage.setBackgroundResource(R.drawable.banner_animal);
            mColoredLineView.setBackgroundResource(R.color. color_animal);
            mColoredLineView1.setBackgroundResource(R.color.color_animal);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        articleDetailView.destroy();
        articleDetailView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(getView() != null ) {
            if (flagRight) {
                leftSwipe();
                flagRight = false;
            }
        }
        return true;
    }

    /**
     * The highlighted markup goes into Article_Text or spanish_text, depending on the language
     * preference. The saved row is always updated, while the live articles row is updated only if
     * a query finds it. The cursor is closed after that check.
     */
    public void updateHighlightEnglishArticle(String highlightedDoc, String ArticleId, String EditionId){
        ContentValues articleValues = new ContentValues();
        if (!PrefrenceUtils.isSpanish()) {
            articleValues.put("Article_Text", highlightedDoc);
        }else{
            articleValues.put("spanish_text", highlightedDoc);
        }
        NewsOMeticApplication.getInstance().getContentResolver()
                .update(NewsOMeticContract.SavedArticles.CONTENT_URI, articleValues, "Edition_Id=? AND _id = ? ",
                        new String[] { EditionId, "" + ArticleId });
        // Also update the live article if it is still present
        Cursor cursor = NewsOMeticApplication.getInstance().getContentResolver()
                .query(NewsOMeticContract.Articles.CONTENT_URI, new String[] { "_id" },
                        "Edition_Id=? AND _id = ? ", new String[] { EditionId, "" + ArticleId },
                        null);
        if (cursor.getCount() > 0) {
            NewsOMeticApplication.getInstance().getContentResolver()
                    .update(NewsOMeticContract.Articles.CONTENT_URI, articleValues, "Edition_Id=? AND _id = ? ",
                            new String[] { EditionId, "" + ArticleId });
        }
        cursor.close();
    }

    /**
     * Sets the in-memory value only; nothing is written to the provider here.
     */
    public void saveQuesState() {
        mArticle.ques_avail = "2";
    }

    /**
     * Removes the child question fragment if one is attached; commit schedules the removal rather
     * than running it at once.
     */
    public void removeQuestionFragment() {
        if (getChildFragmentManager().findFragmentByTag(QuestionFragment.TAG) != null)
            this.getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag(QuestionFragment.TAG)).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so a recreated view registers a fresh
        // receiver.
        LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so the registered receiver does
     * not keep the fragment in memory.
     */
    private static class LoginReceiver extends BroadcastReceiver {

        private WeakReference<SavedArticleFragment> reference;

        public LoginReceiver(SavedArticleFragment fragment) {
            reference = new WeakReference<SavedArticleFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (reference.get() != null) {
            }
        }
    }

}
