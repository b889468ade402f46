/*
 * Shows the five articles of one edition in a looping ViewPager, with a three-page button bar
 * below that acts on whichever article is visible. The bar buttons open overlay fragments, save a
 * screenshot and a provider row, print, and start video, slide show, drawing, message and
 * read-aloud audio. DetailPagerAdapter reports the visible DetailFragment through setPrimaryItem,
 * which calls resetViewsStateOnSwipe, and nearly every handler reads the current Article from it.
 * Audio state is shared by playTextAsAudio, the Player task, its listeners and stopAudioPlayback:
 * the player mediaPlayer plus the flags intialStage and playPause. Network and file work runs in
 * AsyncTasks, which report back on the UI thread through the shared progressDialog and
 * ExceptionAlert.
 */
package com.prirovo.leprogres;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.ArticleHandler;
import com.prirovo.leprogres.api.ArticleResponse;
import com.prirovo.leprogres.api.PrintValuesHandler;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.ui.ActFragment;
import com.prirovo.leprogres.ui.AuthorFragment;
import com.prirovo.leprogres.ui.CitationFragment;
import com.prirovo.leprogres.ui.FactFragment;
import com.prirovo.leprogres.ui.RateFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SoundManager;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.ButtonPagerAdapter;
import com.prirovo.leprogres.views.ChromeHelpPopup;
import com.prirovo.leprogres.views.SAutoBgButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * onClick dispatches on the clicked view's id. Nothing in this class registers the activity as a
 * listener, so each bar button must be given it where the button is created. APIConstants supplies
 * the ARG_*, PARAM_* and URL constants used here without qualification.
 */
public class DetailActivity extends BaseActivity implements APIConstants, View.OnClickListener {

	public static final String TAG = "DetailActivity";

	/**
	 * Number of distinct articles in the pager. The adapter adds one wrap-around page at each end,
	 * so the pager holds 7 pages, numbered 0 to 6.
	 */
	static final int NUM_ITEMS = 5;
	/**
	 * Image names from the server are resolved against this prefix as BASE_URL + "/" + name, both
	 * for saved-article images and for the print cover.
	 */
	static private String BASE_URL = "http://cache.example/dynamicv2/content";

	/**
	 * Filled from the intent in onCreate. Because the field starts at 0, a missing extra falls
	 * back to 0 for this and mEditionIndex.
	 */
	private int mArticleId;
	private int mEditionIndex;

	private String mEditionId;

	/**
	 * Path relative to external storage of the current user's saved-article folder. It is rebuilt
	 * from the user id in onCreate and again in each download task, so after a user switch the
	 * files go to the new user's folder.
	 */
	public String SAVED_ARTICLE;
	/**
	 * Set only by printImageDownload.doInBackground and read in its onPostExecute, so it is null
	 * until the first pre-KitKat print.
	 */
	private String PRINT_FOLDER;
	/**
	 * Shared by the save flow and both print tasks, so each new show replaces the reference.
	 * Whichever task finishes first dismisses the dialog that is current at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * External storage root, resolved once when the activity is constructed. Every saved, print
	 * and PDF path is built under it.
	 */
	private File FilePath = Environment.getExternalStorageDirectory();

	private MediaPlayer articleAudioPalyer;

	private boolean mAudioPlaying = false;
	private boolean mAudioPrepared = false;
	private Button mPreviousButton;
	private Button mNextButton;
	private ChromeHelpPopup chromeHelpPopup;
	private ArticlePrintAsync mPrintAsync;
	private LinearLayout mArticleValueslayout;
	/**
	 * mediaPlayer streams the read-aloud audio and is created in onCreate. mp plays short asset
	 * sounds in playSound. onDestroy releases both.
	 */
	private MediaPlayer mediaPlayer,mp = new MediaPlayer();
	/**
	 * intialStage true means mediaPlayer has no prepared source, so the next play press must start
	 * a Player task. playPause true means the button shows PAUSE, that is, playback is wanted.
	 * stopAudioPlayback and the completion and error listeners set both back to true and false.
	 */
	private boolean intialStage = true,playPause;
	private ProgressBar mProgressbar;
	/**
	 * Most recent Player task. It is kept so that a stop, or a press during preparation, can
	 * cancel it.
	 */
	private Player mPlayerAsync;
	private FrameLayout main_layout;

	private ViewPager mButtonPager;
	private ButtonPagerAdapter mButtonPageAdapter;

	private ViewPager mArticlePager;
	private DetailPagerAdapter mArticlePageAdapter;
	/**
	 * Holds the print WebView so it stays reachable while its page loads. onPageFinished clears it
	 * once the print job has been handed over.
	 */
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail);
		// Creates the saved-article folder up front so that saveBitmap and the image downloads
		// always have a parent directory to write into.
		SAVED_ARTICLE = "Android/data/" + getPackageName() + File.separator
				+ "Newsomatic"+PrefrenceUtils.getUserID();
		File mSavedArticle = new File(FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE);

		if(!mSavedArticle.exists())
			new File(FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE).mkdirs();
		mArticleId = getIntent().getIntExtra(ARG_ARTICLE_INDEX, mArticleId);
		mEditionIndex = getIntent().getIntExtra(ARG_EDITION_INDEX, mEditionIndex);
		mEditionId = getIntent().getStringExtra(ARG_EDITION_ID);

		// An edition index of -1 is the same value that selects the current-edition print URL
		// further down. For it, the edition row is flagged read_flag 1, and the upload loop at the
		// end of onCreate picks the row up.
		if(mEditionIndex == -1)
			updateReadEditions(mEditionId);

		mPreviousButton = (Button) findViewById(R.id.btn_previous);
		mNextButton = (Button) findViewById(R.id.btn_next);
		mArticleValueslayout = (LinearLayout) findViewById(R.id.article_values_layout);
		// An alpha of 230 out of 255 leaves the bar background about 90% opaque.
		mArticleValueslayout.getBackground().setAlpha(230);
		mButtonPager =(ViewPager) findViewById(R.id.button_viewpager);
		mButtonPageAdapter = new ButtonPagerAdapter(sActivityInstance);
		mButtonPager.setAdapter(mButtonPageAdapter);
		mButtonPager.setCurrentItem(0);
		// A limit of 3 keeps every page of the three-page bar attached. This matters because the
		// findViewById lookups for bar buttons run throughout this class, whatever page the bar
		// shows.
		mButtonPager.setOffscreenPageLimit(3);

		// The bar starts on page 0, so previous starts disabled, matching the page-0 branch of the
		// listener below.
		mPreviousButton.setEnabled(false);
		mPreviousButton.setBackgroundResource(R.drawable.prev_article);



		mArticlePager = (ViewPager)findViewById(R.id.detail_viewpager);
		mArticlePageAdapter = new DetailPagerAdapter(getSupportFragmentManager(), this, mArticleId, mEditionIndex, mEditionId);
		mArticlePager.setAdapter(mArticlePageAdapter);
		// Page 0 is the wrap copy of the last article, so the real article mArticleId sits one
		// page later. For example, article 0 opens on page 1.
		mArticlePager.setCurrentItem(mArticleId + 1);

		mediaPlayer = new MediaPlayer();
		// Puts the read-aloud player on the media volume stream.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// With 7 pages, a limit of 5 on each side keeps every page alive from any resting page 1
		// to 5; the farthest is page 6 seen from page 1, five away. onResume depends on this when
		// it looks up the fragments for positions 0 to 6 by tag.
		mArticlePager.setOffscreenPageLimit(5);

		main_layout = (FrameLayout)findViewById(R.id.main_layout);

		mButtonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// The button bar has three pages, 0 to 2. Previous is disabled on page 0 and next on
			// page 2.
			@Override
			public void onPageSelected(int position) {

				if(position == 0) {
					mPreviousButton.setEnabled(false);
					mPreviousButton.setBackgroundResource(R.drawable.prev_article);
					// On the first page, next takes its focused art, and on the last page previous
					// does, so the one usable arrow stands out.
					mNextButton.setBackgroundResource(R.drawable.next_article_on_focus);
				} else {
					mPreviousButton.setEnabled(true);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				}
				if (position == 2) {
					mNextButton.setEnabled(false);
					mNextButton.setBackgroundResource(R.drawable.next_article);
					mPreviousButton.setBackgroundResource(R.drawable.prev_article_on_focus);
				} else {
					mNextButton.setEnabled(true);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
				}
			}
		});  

		mArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				// getCurrentFocus can return null when nothing has focus. The resulting
				// NullPointerException is caught here, so a swipe with no focused view still goes
				// on.
				try
				{
					InputMethodManager input = (InputMethodManager) sActivityInstance
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					input.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus().getWindowToken(),0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Each new article starts with the bar back on its first page, with both arrows
				// enabled and the read-aloud label back to ECOUTE.
				mButtonPager.setCurrentItem(0);
				mNextButton.setEnabled(true);
				mPreviousButton.setEnabled(true);
				
				View audioButton = findViewById(R.id.btn_readto_me);
				if(audioButton != null)
				{
					TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
					btnTextRead.setText("ECOUTE\n");
				}

				mArticlePageAdapter.getCurrentVisibleFragment().leftLayoutGone();

				// This is the wrap. Landing on page 0, a copy of the last article, jumps without
				// animation to getCount() - 2 = 5, the real last article. Landing on page 6, a
				// copy of the first, jumps to page 1. The jump fires this listener again with the
				// real page, which matches neither branch.
				if(pos == 0 ) {
					int previousPos = mArticlePageAdapter.getCount() - 2;
					mArticlePager.setCurrentItem(previousPos, false);
				}
				else if(pos >= mArticlePageAdapter.getCount() - 1) {
					mArticlePager.setCurrentItem(1, false);
				}
				// Every swipe returns the language to French and asks the new visible fragment to
				// reload its data.
				PrefrenceUtils.setSpanish(false);
				mArticlePageAdapter.getCurrentVisibleFragment().getUpdateData();
			}
		});

		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the bar back one page and repeats the page-0 state from onPageSelected,
				// which also fires for the same move.
				mButtonPager.setCurrentItem(mButtonPager.getCurrentItem()-1);
				if(mButtonPager.getCurrentItem() == 0) {
					mPreviousButton.setEnabled(false);
					mPreviousButton.setBackgroundResource(R.drawable.prev_article);
					mNextButton.setBackgroundResource(R.drawable.next_article_on_focus);
				} else {
					mPreviousButton.setEnabled(true);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				}
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the previous handler. Page 2 is the last bar page, so next is disabled
				// there.
				mButtonPager.setCurrentItem(mButtonPager.getCurrentItem()+1);
				if(mButtonPager.getCurrentItem() == 2) {
					mNextButton.setEnabled(false);
					mNextButton.setBackgroundResource(R.drawable.next_article);
					mPreviousButton.setBackgroundResource(R.drawable.prev_article_on_focus);
				} else {
					mNextButton.setEnabled(true);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
				}
			}
		});

		// Loads the click sound that playTextAsAudio plays; onDestroy unloads it.
		SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_READTOME, R.raw.readtome_se);

		// When online, each edition row flagged read_flag 1 is reported to the server through its
		// own readEditionCount task. This code does not clear the flags, so the same editions are
		// reported again on every onCreate.
		if(Utils.isConnectingToInternet(this))
		{
			String selection = "read_flag = ? ";
			Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.EditionRead.CONTENT_URI, new String[]{"_id"}, selection, new String[]{"1"}, null);

			if(cursor.getCount() > 0) {

				for(int i=0;i<cursor.getCount();i++) {
					cursor.moveToPosition(i);
					System.out.println("cursor.getString(cursor.getColumnIndex(i))::::::::::::::"+cursor.getString(cursor.getColumnIndex("_id")));
					new readEditionCount().execute(new String[] { cursor.getString(cursor.getColumnIndex("_id")) });
				}

			}
			cursor.close();
		}


		if(Utils.isConnectingToInternet(sActivityInstance))
		{
			container = R.id.overlays_container;
			new getEditionCount().execute();
		}
	}

	public void setArticleDetailControls(DetailFragment frag, Article artVals) {

		// Repaints the bar only when frag is the fragment the adapter reports as visible. Late
		// callbacks from off-screen fragments therefore cannot repaint the bar for the wrong
		// article.
		if(mArticlePageAdapter.getCurrentVisibleFragment()!=null && mArticlePageAdapter.getCurrentVisibleFragment().equals(frag) && artVals!=null) {
			String selection = "Edition_Id=? AND _id = ? ";
			// A row for this edition id and article id means the article is already saved, so the
			// save button shows its disabled art.
			Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[]{"_id"}, selection, new String[]{artVals.editionId, "" + artVals.articleId} , null);
			View btnsave = findViewById(R.id.btn_save);
			if (cursor.getCount() > 0) {
				if(btnsave != null) {
					btnsave.setBackgroundResource(R.drawable.btn_save_disable);
				}
			} else {
				btnsave.setBackgroundResource(R.drawable.btn_save_selector);
			}
			cursor.close();
			View btnspanish = findViewById(R.id.btn_spanish);
			// A spanish value that is null or "non" means the article has no translation.
			// Otherwise the art follows the current language flag.
			if (artVals.spanish == null || artVals.spanish.equals("non")) {
				btnspanish.setBackgroundResource(R.drawable.btn_english_disable);
			} else{

				if(PrefrenceUtils.isSpanish())
					btnspanish.setBackgroundResource(R.drawable.btn_spanish_selector);
				else
					btnspanish.setBackgroundResource(R.drawable.btn_english_selector);

			}
		}
		if(mArticlePageAdapter.getCurrentVisibleFragment()!=null && mArticlePageAdapter.getCurrentVisibleFragment().equals(frag) && artVals!=null) {
			View btnVideo = findViewById(R.id.btn_video);
			// This is the same .mp4 test onClick applies before startVideo, so the art matches
			// what a press will do.
			if (artVals.video1 == null || artVals.video1.length() == 0 || !(artVals.video1.endsWith(".mp4"))) {
				btnVideo.setBackgroundResource(R.drawable.btn_video_disable);
			} else {
				btnVideo.setBackgroundResource(R.drawable.btn_video_selector);
			}

			View btnSlide = findViewById(R.id.btn_slide_show);
			// Same test as the slide-show handler: presenceimage1 must contain "OUI".
			if (artVals.presenceimage1 == null || !artVals.presenceimage1.contains("OUI")) {
				btnSlide.setBackgroundResource(R.drawable.btn_slide_show_disable);
			} else {
				btnSlide.setBackgroundResource(R.drawable.btn_slideshow_selector);
			}

			View btnQues = findViewById(R.id.btn_questions);
			// A ques_avail of "1" enables the button; any other value, including "2", shows it
			// disabled. A null value leaves the art as it was.
			if(btnQues!=null && artVals.ques_avail != null)
			{
				if(artVals.ques_avail.equals("1"))
				{
					btnQues.setBackgroundResource(R.drawable.btn_question_selector);
				}
				else
				{
					btnQues.setBackgroundResource(R.drawable.btn_questions_disable);
				}
			}

			View btnAudio = findViewById(R.id.btn_readto_me);
			// Audio is offered when the sound flag for the active language is "OUI":
			// presencesound1 for French and presencesound2 for Spanish.
			if (artVals.presencesound1 != null && artVals.presencesound1.length() > 0 && artVals.presencesound1.equals("OUI") && !PrefrenceUtils.isSpanish()) {
				btnAudio.setBackgroundResource(R.drawable.btn_readme_selector);
			} else if(artVals.presencesound2 != null && artVals.presencesound2.length() > 0 && artVals.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish()) {
				btnAudio.setBackgroundResource(R.drawable.btn_readme_selector);
			}
			else{
				btnAudio.setBackgroundResource(R.drawable.btn_read_me_disable);
			}
		}
	}
	
	public void disableQuesState() {
		// Paints the question button disabled without looking at the article. findViewById returns
		// null if the bar page holding the button is not attached.
		View btnQues = findViewById(R.id.btn_questions);
		btnQues.setBackgroundResource(R.drawable.btn_questions_disable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio is stopped while mediaPlayer is still valid, before both players are released. The
		// language flag is reset so the next screen starts in French.
		stopAudioPlayback();
		mediaPlayer.reset();
		mediaPlayer.release();
		mp.release();
		PrefrenceUtils.setSpanish(false);
		SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_READTOME);
	}


	@Override
	public void onClick(View v){
		Bundle bundle = new Bundle();
		// The visible fragment and its article are used without a null check, so every button
		// press needs a loaded article. The bundle carries its ids to the overlay fragments.
		Article articleValues = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
		bundle.putInt(ARG_ARTICLE_INDEX, articleValues.articleId);
		bundle.putInt(ARG_EDITION_INDEX, articleValues.editionIndex);
		bundle.putString(ARG_EDITION_ID, articleValues.editionId);

		switch (v.getId()) {
		case R.id.btn_fact:
			stopAudioPlayback();
			// Fact, act, author and citation each stop audio and then replace the overlay
			// container with their fragment, animated and pushed on the back stack under its tag,
			// so Back closes the overlay.
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.grow_fade_in_center,
					R.anim.shrink_fade_out_center)
			.replace(R.id.overlays_container,
					FactFragment.getInstance(bundle), FactFragment.TAG)
							.addToBackStack(FactFragment.TAG).commit();
			break;
		case R.id.btn_act:
			stopAudioPlayback();
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.grow_fade_in_center,
					R.anim.shrink_fade_out_center)
			.replace(R.id.overlays_container,
					ActFragment.getInstance(bundle), ActFragment.TAG)
							.addToBackStack(ActFragment.TAG).commit();
			break;
		case R.id.btn_author:
			stopAudioPlayback();
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.grow_fade_in_center,
					R.anim.shrink_fade_out_center)
			.replace(R.id.overlays_container,
					AuthorFragment.getInstance(bundle), AuthorFragment.TAG)
							.addToBackStack(AuthorFragment.TAG).commit();
			break;
		case R.id.btn_citation:
			stopAudioPlayback();
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(R.anim.grow_fade_in_center,
					R.anim.shrink_fade_out_center)
			.replace(R.id.overlays_container,
					CitationFragment.getInstance(bundle),
					CitationFragment.TAG)
							.addToBackStack(CitationFragment.TAG).commit();
			break;
		case R.id.btn_save:
			// Shown before any checks. Every path below dismisses it, except a successful save.
			// There, the first image-download task to finish dismisses it in its onPostExecute.
			progressDialog = ProgressDialog.show(sActivityInstance, "",
					"Enregistrement de l'article...");
			progressDialog.setCancelable(false);

			if(Utils.isConnectingToInternet(sActivityInstance)){

				final Article artValues = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();

				// The saved row's edtiondate takes the edition date text from the intent when one
				// was passed, and the edition id otherwise.
				if(getIntent().getStringExtra(ARG_EDITION_DATE_TEXT)!=null){

					artValues.edtiondate = getIntent().getStringExtra(ARG_EDITION_DATE_TEXT);

				}else{
					artValues.edtiondate = mEditionId;
				}

				String selection = "Edition_Id=? AND _id = ? ";
				Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" },
						selection, new String[] { artValues.editionId, "" + artValues.articleId }, null);

				if(cursor.getCount() > 0)
				{
					chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.saved_text));
					chromeHelpPopup.show(v);
					progressDialog.dismiss();
				}
				else
				{
					// A null selection counts every saved row. Saving is allowed while fewer than
					// 15 exist, so 14 rows allow a 15th and 15 rows open the limit dialog.
					selection = null;
					Cursor savedcursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" },
							selection, null, null);
					if(savedcursor.getCount() < 15)
					{
						final View btnsave = findViewById(R.id.btn_save);
						if(btnsave != null)
						{
							btnsave.setBackgroundResource(R.drawable.btn_save_disable);
						}
						// The screenshot name is the edition id with "Edition " removed, then "_",
						// the article id and ".png". For example, "Edition 12" with article 3
						// gives "12_3.png".
						File mSavedArticlePath = new File(FilePath.getAbsolutePath()+File.separator+ SAVED_ARTICLE+ File.separator+artValues.editionId.replace("Edition ", "")+"_"+artValues.articleId+".png");
						
						// The screenshot is written first. insertSavedArticleInDB then stores its
						// path in thumb_image_url.
						saveBitmap(mSavedArticlePath);
						insertSavedArticleInDB(artValues, mSavedArticlePath);
					}
					else
					{
						// Any message other than "alreadysaved" makes saveArticleDialoge show the
						// limit text with yes and no.
						saveArticleDialoge("limitexceed");
						progressDialog.dismiss();
					}
					savedcursor.close();
				}
				cursor.close();
			}
			else{
				progressDialog.dismiss();
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'y a pas d'enregistrement.");
			}
			break;
		case R.id.btn_questions:
			stopAudioPlayback();
			// A ques_avail of "1" opens the question fragment, with the article title added as
			// "articleText". "2" shows the sent popup, and any other value, including null, shows
			// the unavailable popup.
			bundle.putString("articleText", articleValues.titre1);
			Article artValues1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
			if(artValues1.ques_avail != null && artValues1.ques_avail.equals("1"))
			{
				mArticlePageAdapter.getCurrentVisibleFragment().addQuestionFragment(bundle);
			}

			else if(artValues1.ques_avail != null && artValues1.ques_avail.equals("2"))
			{
				ChromeHelpPopup chromeQuesPopup = new ChromeHelpPopup(this, getResources().getString(R.string.ques_pop_sent_text));
				chromeQuesPopup.show(v);
			}
			else
			{
				ChromeHelpPopup chromeQuesPopup = new ChromeHelpPopup(this, getResources().getString(R.string.ques_pop_text));
				chromeQuesPopup.show(v);
			}

			break;
		case R.id.btn_highlight:
			stopAudioPlayback();
			chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.highlight_text));
			chromeHelpPopup.show(v);
			break;
		case R.id.btn_print:
			stopAudioPlayback();
			if (Utils.isConnectingToInternet(this)) {
				// currentFrag is the same field getCurrentVisibleFragment returns.
				// ArticlePrintAsync fetches the print texts and then chooses the print path.
				Article printarticle = mArticlePageAdapter.currentFrag.getArticle();
				mPrintAsync = new ArticlePrintAsync();
				mPrintAsync.execute(printarticle);
			} else
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'est pas possible d'imprimer.");
			break;
		case R.id.btn_ask_russ:
			stopAudioPlayback();
			if(Utils.isConnectingToInternet(sActivityInstance))
			{
				// A non-empty user name is treated as a profile existing. Without one, the
				// dialog's positive button opens UserActivity on tab 1.
				if(PrefrenceUtils.getUserName()!=null && PrefrenceUtils.getUserName().length() > 0)
				{
					Intent askIntent = new Intent(sActivityInstance,WriteToRussActivity.class);
					// Drops the first 8 characters of the edition id. With an id carrying the
					// 8-character prefix "Edition " (as removed at the save path below), "Edition
					// 12" and the visible article 3 give "12_3". Ids shorter than 8 characters throw
					// StringIndexOutOfBoundsException.
					askIntent.putExtra("ID", mEditionId.substring(8)+"_"+String.valueOf(articleValues.articleId));
					startActivity(askIntent);
				}
				else
				{
					ExceptionAlert(getString(R.string.error_title_oops), "Tu n’as pas encore créé ton profil ! Merci de le faire avant de nous envoyer un dessin ou un message.",	R.string.btn_register, android.R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								Intent intent = new Intent(
										sActivityInstance,
										UserActivity.class);
								intent.putExtra("currentTab", 1);
								startActivity(intent);
							}
						}
					});
				}
			}
			else
			{
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'est pas possible de nous écrire");
			}
			break;
		case R.id.btn_draw:
			stopAudioPlayback();
			if(PrefrenceUtils.getUserName()!=null && PrefrenceUtils.getUserName().length() > 0) {

				Intent intent = new Intent(this, DrawingActivity.class);
				// The article is read again; if it is null, -1 is sent as the index. The edition
				// id comes from the launching intent, not from the article.
				articleValues = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
				int articleId = -1;
				if(articleValues!=null){
					articleId = mArticlePageAdapter.getCurrentVisibleFragment().getArticle().articleId;
				}

				intent.putExtra(ARG_EDITION_ID,getIntent().getStringExtra(ARG_EDITION_ID));
				intent.putExtra(ARG_ARTICLE_INDEX, articleId);
				startActivity(intent);
			}	
			else
			{
				ExceptionAlert(getString(R.string.error_title_oops), getString(R.string.error_message_register),	R.string.btn_register, android.R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(sActivityInstance,UserActivity.class);
							intent.putExtra(ARG_EDITION_ID,getIntent().getStringExtra(ARG_EDITION_ID));
							Article articleValues = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
							int articleId = -1;
							if(articleValues!=null){
								articleId = mArticlePageAdapter.getCurrentVisibleFragment().getArticle().articleId;
							}

							intent.putExtra(ARG_ARTICLE_INDEX, articleId);
							intent.putExtra("currentTab", 1);
							// Starts with request code 5 and passes the same edition id and
							// article index as a direct drawing launch would.
							startActivityForResult(intent,5);
						}

					}

				});
			}
			break;
		case R.id.btn_video:
			stopAudioPlayback();
			if(Utils.isConnectingToInternet(this)){
				Article artVals = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
				// Only an .mp4 URL is handed to startVideo. Any other value, including null, shows
				// a popup.
				if(artVals.video1!=null && artVals.video1.endsWith(".mp4")){
					startVideo(artVals.video1);
				}else{
					chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.video_pop_text));
					chromeHelpPopup.show(v);
				}
			}else{
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, la vidéo n'est pas disponible.");

			}


			break;
		case R.id.btn_slide_show:
			stopAudioPlayback();
			if(Utils.isConnectingToInternet(this)){
				Article artVals = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
				// The same "OUI" test as the art in setArticleDetailControls. The slide show gets
				// the edition and article ids of the visible article.
				if (artVals.presenceimage1 != null && artVals.presenceimage1.contains("OUI")) {
					Intent intent = new Intent(sActivityInstance, SlideshowActivity.class);
					intent.putExtra(ARG_ARTICLE_INDEX, articleValues.articleId);
					intent.putExtra(ARG_EDITION_INDEX, articleValues.editionIndex);
					intent.putExtra(ARG_EDITION_ID, articleValues.editionId);
					startActivity(intent);
				}
				else
				{
					chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.slide_pop_text));
					chromeHelpPopup.show(v);
				}
			}
			else
			{
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, les images ne sont pas disponibles !");
			}
			break;
		case R.id.btn_readto_me:

			// Audio is not stopped here, because this button itself toggles playback. The sound
			// flag checked is the one for the active language.
			if(Utils.isConnectingToInternet(this)){
				Article artVals = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();

				if ((artVals.presencesound1 != null && artVals.presencesound1.equals("OUI") && !PrefrenceUtils.isSpanish()) ){
					playTextAsAudio(v);
				} else if ((artVals.presencesound2 != null && artVals.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish())) {
					playTextAsAudio(v);
				} else{
					chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.read_pop_text));
					chromeHelpPopup.show(v);
				}
			}
			else
			{
				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, la lecture n'est pas disponible !");
			}

			break;			
		case R.id.btn_rate:
			stopAudioPlayback();
			// The click sound plays before the connectivity check, so it plays offline too.
			playSound("bar.mp3");
			if(Utils.isConnectingToInternet(this)){
				getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.grow_fade_in_center,
						R.anim.shrink_fade_out_center)
				.replace(R.id.overlays_container,
						RateFragment.getInstance(bundle),
						RateFragment.TAG)
								.addToBackStack(RateFragment.TAG).commit();
			}
			else{

				ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'est pas possible de noter l'article.");

			}
			break;
		case R.id.btn_spanish:

			// Audio stops first, because which read-aloud flag applies depends on the language
			// flag changed below.
			stopAudioPlayback();
			Article artVals1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
			Button btn = (Button) v;
			final TextView btnText = (TextView)((View)btn.getParent()).findViewById(R.id.text_spanish);
			if(artVals1.spanish==null||artVals1.spanish.equals("non")){
				chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.sapnish_pop_text));
				chromeHelpPopup.show(v);
			}
			else{

				// The label names the language a press would switch to. With Spanish on it reads
				// FRANCAIS, and after switching back it reads ENGLISH. The fragment then reloads
				// in the chosen language.
				if(PrefrenceUtils.isSpanish()){

					PrefrenceUtils.setSpanish(false);
					btnText.setText("ENGLISH\n");
					btn.setBackgroundResource(R.drawable.btn_english_selector);
				}
				else{
					PrefrenceUtils.setSpanish(true);
					btnText.setText("FRANCAIS\n");
					btn.setBackgroundResource(R.drawable.btn_spanish_selector);
				}
				mArticlePageAdapter.getCurrentVisibleFragment().getUpdateData();
			}

			break;
		}
	}

	public void playTextAsAudio(View v)
	{
		Button btn = (Button) v;
		final TextView btnTextRead = (TextView)((View)btn.getParent()).findViewById(R.id.text_readto_me);
		
		String audioURL = mArticlePageAdapter.getCurrentVisibleFragment().getAudioUrl();
		// An empty or null audio URL makes the press do nothing at all, not even the click sound.
		if(audioURL != null && !audioURL.equals(""))
		{
			if(!playPause){
				v.setBackgroundResource(R.drawable.btn_read_me_pause);
				btnTextRead.setText("PAUSE\n");
				// On a first press, a Player task prepares the stream and starts it when done if
				// playPause is still true. A press that finds an earlier Player still pending or
				// running cancels it instead. A cancelled AsyncTask skips onPostExecute, so
				// intialStage stays true.
				if(intialStage){
					if (mPlayerAsync != null && (mPlayerAsync.getStatus() == AsyncTask.Status.PENDING || mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)) {                 
						mPlayerAsync.cancel(true);
					}
					else{			
						mPlayerAsync= new Player();
						mPlayerAsync.execute(audioURL);
					}
				}
				else{
					// Once prepared, intialStage is false and play simply resumes the paused
					// player.
					if(!mediaPlayer.isPlaying())
						mediaPlayer.start();
				}
				playPause = true;
			}
			else{
				// Pausing during preparation only clears playPause. Player.onPostExecute then
				// prepares without starting, and the next press resumes.
				v.setBackgroundResource(R.drawable.btn_readme_selector);
				btnTextRead.setText("ECOUTE\n");
				if(mediaPlayer.isPlaying())
					mediaPlayer.pause();
				playPause = false;
			}
			// The click sound plays on every toggle, whether to play or to pause.
			SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_READTOME, 1.0f);
		}
	}
	
	public void resetViewsStateOnSwipe(DetailFragment currentFrag)
	{
		// Called from setPrimaryItem whenever the visible fragment changes, and from onResume
		// after a user change.
		setArticleDetailControls(currentFrag, currentFrag.getArticle());
		
		View audioButton = findViewById(R.id.btn_readto_me);
		if(audioButton != null)
		{
			audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
			TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
			btnTextRead.setText("ECOUTE\n");
		}
		
		// stopAudioPlayback repaints the read-aloud button from the article's sound flags,
		// replacing the art set just above. It runs while the language flag still holds its old
		// value.
		stopAudioPlayback();
		
		// Each article starts in French. The language button shows ENGLISH, or disabled art when
		// the article has no translation.
		PrefrenceUtils.setSpanish(false);
		TextView btnTextspanish = (TextView)findViewById(R.id.text_spanish);
		btnTextspanish.setText("ENGLISH\n");	
		View btnLanguage = findViewById(R.id.btn_spanish);
		if (currentFrag.getArticle().spanish == null || currentFrag.getArticle().spanish.equals("non")) {
			btnLanguage.setBackgroundResource(R.drawable.btn_english_disable);
		} else{
			btnLanguage.setBackgroundResource(R.drawable.btn_english_selector);
		}
	}

	private void playSound(String fileName) {
		
		// Plays only when the sound preference is on. reset() returns mp to idle so it accepts a
		// new source even if a previous sound is still playing.
		if(PrefrenceUtils.isSoundOn()) {
			try {
				AssetFileDescriptor afd = getAssets().openFd(fileName);
				mp.reset();
				// The offset and length select the asset's bytes inside the descriptor. Closing
				// afd right after setDataSource is allowed, because MediaPlayer no longer needs
				// the caller's descriptor once that call returns.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				// Synchronous prepare, on the UI thread, since the source is a local asset.
				mp.prepare();
				mp.start();

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startVideo(String uri) {
		Intent videoIntent = new Intent(
				Intent.ACTION_VIEW, Uri.parse(uri));
		// setDataAndType replaces the data set by the constructor and adds the video/mp4 type. If
		// no app handles the intent, startActivity throws ActivityNotFoundException.
		videoIntent.setDataAndType(Uri.parse(uri), "video/mp4");
		startActivity(videoIntent);
	}


	public void stopAudioPlayback() {

		if(mPlayerAsync != null)
		{
			// Only a RUNNING task is cancelled; a task that is still PENDING is left alone.
			if(mPlayerAsync.getStatus()!= AsyncTask.Status.FINISHED && mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)
			{
				mPlayerAsync.cancel(true);
			}
		}
		if(mediaPlayer != null)
		{
			View audioButton = findViewById(R.id.btn_readto_me);
			// Needs a visible fragment with an article. The button returns to ECOUTE, enabled or
			// disabled by the active language's sound flag.
			Article artVals1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
			if (artVals1.presencesound1 != null && artVals1.presencesound1.equals("OUI") && !PrefrenceUtils.isSpanish()) 
			{
				if(audioButton != null)
				{
					audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
					TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
					btnTextRead.setText("ECOUTE\n");
				}
			} 
			else if (artVals1.presencesound2 != null && artVals1.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish()) 
			{
				if(audioButton != null)
				{
					audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
					TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
					btnTextRead.setText("ECOUTE\n");
				}
			} 
			else
			{	
				if(audioButton != null)
				{
					audioButton.setBackgroundResource(R.drawable.btn_read_me_disable);
					TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
					btnTextRead.setText("ECOUTE\n");
				}
			}

			// stop() then reset() brings the player back to idle. setDataSource in Player is only
			// allowed in that state. A player that is not playing goes straight to reset().
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			intialStage = true;
			playPause = false;
		}
	}

	/**
	 * Downloads one image, named relative to BASE_URL, into the saved-article folder under the
	 * same name. A save starts up to three of these. With execute() they run one after another on
	 * AsyncTask's default serial executor.
	 */
	class myAsyncMainImageDownloadingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				SAVED_ARTICLE = "Android/data/" + getPackageName()
						+ File.separator + "Newsomatic"+PrefrenceUtils.getUserID();
				File mSavedArticle = new File(FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE);

				if(!mSavedArticle.exists())
					new File(FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE).mkdirs();

				URL url = null;
				System.out.println("params[0]:::::::::::::::::::;"+params[0]);
				// A null name does nothing. A name that resolves outside the folder, such as
				// "../x.png", is rejected by isInsideFolder before any download.
				if(params[0] != null) {
					File folder = new File(FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE);
					File file = new File(folder, params[0]);
					if(!isInsideFolder(folder, file))
						return null;
					url = new URL(BASE_URL + "/" +params[0]);
					Bitmap bitmap = downloadBitmap(url.toString());
					// The file is created even when the download returns null, leaving an empty
					// file under that name.
					FileOutputStream fos = new FileOutputStream(file);

					if(bitmap != null)
					{
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}

					fos.flush();
					fos.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Closes the save dialog, so the first download to finish ends the progress display.
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

	public void saveBitmap(File mSavedArticlePath) {

		// Captures the whole window, bar included, from the root view's drawing cache. This runs
		// on the UI thread and writes the PNG before returning.
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = rootView.getDrawingCache();

		try {
			FileOutputStream fos = new FileOutputStream(mSavedArticlePath);

			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			// The cache is dropped and the bitmap recycled only after the write succeeds.
			rootView.destroyDrawingCache();

			bitmap.recycle();

		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}	

	private void insertSavedArticleInDB(Article artValues, File mSavedArticlePath) {
		// Copies the article's fields into one SavedArticles row. The insert happens at once and
		// does not wait for the image downloads started here.
		ContentValues contentValues  = new ContentValues();

		contentValues.put("Spanish", artValues.spanish);
		contentValues.put("article_fact",artValues.fact);
		contentValues.put("article_act",artValues.act);
		contentValues.put("_id", artValues.articleId);
		contentValues.put("Edition_Index", artValues.editionIndex);
		contentValues.put("Edition_Id", artValues.editionId);
		contentValues.put("Article_Text", artValues.articleText);
		contentValues.put("spanish_text", artValues.spanish_text);
		contentValues.put("Header1", artValues.header1);
		contentValues.put("Titre1", artValues.titre1);
		contentValues.put("Fond1", artValues.fond1);
		contentValues.put("Soustitre1", artValues.soustitre1);
		contentValues.put("Soustitre2", artValues.soustitre2);
		contentValues.put("Fond11", artValues.fond11);
		contentValues.put("Caption11", artValues.caption11);
		contentValues.put("Caption12", artValues.caption12);
		contentValues.put("Author1", artValues.author1);
		contentValues.put("Bio1", artValues.bio1);
		contentValues.put("Video1", artValues.video1);
		contentValues.put("Sound1", artValues.sound1);
		contentValues.put("Sound2", artValues.sound2);
		contentValues.put("presenceimage1", artValues.presenceimage1);
		contentValues.put("presencesound1", artValues.presencesound1);
		contentValues.put("presencesound2", artValues.presencesound2);
		contentValues.put("presencevideo1", artValues.presencevideo1);
		contentValues.put("Caption11_spanish", artValues.caption11_spanish);
		contentValues.put("poll_activated", artValues.pollactivated);
		contentValues.put("poll_url", artValues.pollurl);
		
		contentValues.put("edtiondate", artValues.edtiondate);
		
		// author_info and articleImageUrl are both stored as names and downloaded under those
		// names into the saved folder.
		new myAsyncMainImageDownloadingTask().execute(artValues.author_info);
		
		contentValues.put("author_info", artValues.author_info);
		contentValues.put("Citation", artValues.citation);
		new myAsyncMainImageDownloadingTask().execute(artValues.articleImageUrl);
		contentValues.put("Article_Image_Url", artValues.articleImageUrl);
		/*Download the background image only on displays at least 800 px wide, except 1080 px*/
		if(!(Utils.displayWidth(sActivityInstance) < 800 || Utils.displayWidth(sActivityInstance) == 1080)) {
			// For example, widths 720 and 1080 skip the background download, while 1440 downloads
			// it.
			new myAsyncMainImageDownloadingTask().execute(artValues.articleBackgImageUrl);
		}

		contentValues.put("Article_Image_Backg_Url", artValues.articleBackgImageUrl);

		// The screenshot path written by saveBitmap serves as the row's thumbnail.
		contentValues.put("thumb_image_url", mSavedArticlePath.getAbsolutePath());
		contentValues.put("timestamp", artValues.timestamp);
		contentValues.put("questions_available", "0"); // 0 - No question
		NewsOMeticApplication.getInstance().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, contentValues);
	}

	private Bitmap downloadBitmap(String url) {

		// Each call builds its own client and shuts its connection manager down in the finally
		// block. The call blocks, so it runs only from doInBackground.
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);

			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 gives null, without reading the body.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent(); 
					// decodeStream returns null for data it cannot decode. The inner finally
					// closes the stream and consumes the entity on both outcomes.
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Any failure aborts the request and returns null, so callers only have to handle
			// null.
			getRequest.abort();
			Log.e("ImageDownloader", "Something went wrong while retrieving bitmap from " + url + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * "alreadysaved" shows only OK. Any other message shows yes/no, and yes opens the
	 * saved-articles tab (currentTab 3) of UserActivity.
	 */
	private void saveArticleDialoge(String displayMsg) {

		// One layout holds the OK, yes and no buttons; the message chooses which of them stay
		// visible.
		final Dialog dialog = new Dialog(this, R.style.fullHeightDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.saved_dailog_popup);

		TextView tv = (TextView) dialog.findViewById(R.id.saved_limit_text);
		SAutoBgButton okBtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_ok_btn);
		SAutoBgButton yesBtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_yes_btn);
		SAutoBgButton noBtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_no_btn);


		if (displayMsg.equals("alreadysaved")) {
			tv.setText(R.string.save_msg);
			noBtn.setVisibility(View.GONE);
			yesBtn.setVisibility(View.GONE);
		} else {
			tv.setText(R.string.save_limit_msg);
			okBtn.setVisibility(View.GONE);
		}

		// Back or a touch outside also closes the dialog, without opening anything.
		dialog.setCancelable(true);

		/*On OK button Click*/
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent myArt = new Intent(sActivityInstance, UserActivity.class);
				myArt.putExtra("currentTab", 3);
				sActivityInstance.startActivity(myArt);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private class readEditionCount extends AsyncTask<String, Void, Boolean> {
		/**
		 * EditionRead holds the server reply for the success log. exception is 401 for an
		 * authorization failure, 1 for other API errors, 2 for I/O errors and 0 for anything else,
		 * which shows no alert.
		 */
		String EditionRead = "";
		int exception = 0;
		@Override
		protected Boolean doInBackground(String... params) {
			APIExecutor apiExecutor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			boolean success = true;
			try {

				String EditionId  = params[0];
				// The device's ANDROID_ID is sent with the edition id, as a POST parsed by
				// ArticleHandler.
				String device_id = Settings.Secure.getString(sActivityInstance.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				final Map<String, String> requestParams = new LinkedHashMap<String, String>();
				requestParams.put(PARAM_EDITION, EditionId);
				requestParams.put(PARAM_DEVICE_ID, device_id);



				ArticleResponse response = (ArticleResponse) apiExecutor
						.executeAndGet(NewsApiTypes.EDITION_READ.url,
								requestParams,
								new ArticleHandler(
										NewsOMeticApplication.getInstance(),
										NewsApiTypes.DETAIL_COVER_TEXT),
										APIExecutor.RequestType.POST);
				EditionRead = response.getArticleDetail();
			} catch (APIHandlingException e) {
				e.printStackTrace();
				success = false;
				if (e.getStatusCode() == 401) {
					exception = 401;

				} else {
					exception = 1;
				}

			} catch (IOException ie) {
				ie.printStackTrace();
				success = false;
				exception = 2;
			}catch(Exception ie){
				ie.printStackTrace();
				success = false;
			}finally {
				// Released in finally, so the executor is freed on every outcome.
				apiExecutor.release();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Each failing task shows its own alert, so several unread editions failing at once
			// can stack several alerts.
			if (result != null && result) {
				System.out.println("read count updated:::::::::::::::::::::::;;"+EditionRead);
			}
			else {
				BaseActivity activity = (BaseActivity)sActivityInstance;
				switch (exception) {
				case 1:
					activity.ExceptionAlert(getString(R.string.error),
							getString(R.string.parsing_error));

					break;


				case 401:
					// A 401 clears the stored login token. The alert's button then brings
					// LoginActivity to the front, reusing an existing instance.
					PrefrenceUtils.saveLoginToken(null);

					activity.ExceptionAlert(getString(R.string.error),
							getString(R.string.login_error),
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(
									sActivityInstance,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							sActivityInstance.startActivity(intent);

						}
					});
					break;
				case 2:
					activity.ExceptionAlert(getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				default:
					;
				}

			}
		}
	}
	/*************************************
	 * Print methods
	 **********************************************/

	private class ArticlePrintAsync extends AsyncTask<Article, Void, Boolean> {

		/**
		 * Same codes as in readEditionCount: 401 for authorization, 1 for other API errors, 2 for
		 * I/O, and 0 with no alert.
		 */
		int exception = 0;


		/**
		 * Kept for onPostExecute. The print texts are filled into the same Article object passed
		 * to execute.
		 */
		private Article article;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sActivityInstance, "", "");
			progressDialog.setCancelable(false);

		}

		@Override
		protected Boolean doInBackground(Article... articles) {
			boolean success = true;
			APIExecutor apiExecutor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			article = articles[0];
			try {
				final Map<String, String> params = new LinkedHashMap<String, String>();
				params.put(PARAM_ARTICLE, Integer.toString(article.articleId));
				params.put(PARAM_EDITION, Integer.toString(article.editionIndex));
				// The grade parameter is "spanish" only when the article has a translation and the
				// Spanish flag is on. Otherwise it is the user's grade.
				if(article.spanish == null || article.spanish.equals("non") || !PrefrenceUtils.isSpanish())
					params.put(PARAM_GRADE, PrefrenceUtils.getGrade());
				else 
					params.put(PARAM_GRADE, "spanish");
				params.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
				params.put(PARAM_MEDIA, "print");
				// The login token is sent only when it is non-empty.
				if(PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length()>0)
					params.put(PARAM_AUTH_TOKEN, PrefrenceUtils.getLoginToken());
				ArticleResponse response;
				// An edition index of -1 uses DETAIL_ARTICLE_VALUES + id + ".php". For example,
				// article 3 gives DETAIL_ARTICLE_VALUES + "3.php". Other editions use the
				// ARTICLE_PAST suffix instead.
				if (article.editionIndex == -1) {
					response = (ArticleResponse) apiExecutor
							.executeAndGet(
									DETAIL_ARTICLE_VALUES +article.articleId +".php",
									params,
									new PrintValuesHandler(
											NewsOMeticApplication.getInstance(),
											NewsApiTypes.CURRENT_EDITION),
											APIExecutor.RequestType.GET);
				} else {
					response = (ArticleResponse) apiExecutor
							.executeAndGet(DETAIL_ARTICLE_VALUES +article.articleId +ARTICLE_PAST,
									params,
									new PrintValuesHandler(
											NewsOMeticApplication.getInstance(),
											NewsApiTypes.CURRENT_EDITION),
											APIExecutor.RequestType.GET);
				}
				// A null response or null values throw here. The generic catch turns that into
				// failure with code 0, so no alert is shown.
				article.printbody = response.getArticleValues().printbody;
				article.printcover = response.getArticleValues().printcover;
				article.printcitation = response.getArticleValues().printcitation;
				article.printheader = response.getArticleValues().printheader;
				article.printsubheader = response.getArticleValues().printsubheader;
				article.printcaption11 = response.getArticleValues().printcaption11;
				article.printcaption11_spanish = response.getArticleValues().printcaption11_spanish;
				article.printspanish = response.getArticleValues().printspanish;
				article.printcaption12 = response.getArticleValues().printcaption12;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				success = false;
				if (e.getStatusCode() == 401) {
					exception = 401;
				} else {
					exception = 1;
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				success = false;
				exception = 2;
			}catch(Exception ie){
				ie.printStackTrace();
				success = false;
			} finally {
				apiExecutor.release();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (result != null && result) {

				// PrintManager and WebView.createPrintDocumentAdapter exist from API 19. Older
				// devices build a PDF through printImageDownload instead.
				if(Build.VERSION.SDK_INT >= 19)
				{
					doWebViewPrint(article);
				}
				else
				{
					new printImageDownload().execute(article);
				}

			}
			else
			{
				switch (exception) {

				case 1:
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error),
							getString(R.string.parsing_error));
					break;


				case 401:
					PrefrenceUtils.saveLoginToken(null);
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error),
							getString(R.string.login_error),
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(
									sActivityInstance,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							sActivityInstance.startActivity(intent);

						}
					});
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				default:
					;
				}

			}
		}
	}

	private void doWebViewPrint(Article articlevalues) {
		// Create a WebView object specifically for printing
		WebView webView = new WebView(sActivityInstance);

		// Set web view client
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning false lets the WebView load navigations itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "page finished loading " + url);
				// The print job is created only after the page has finished loading, since the
				// adapter prints the loaded content. The held reference is then cleared.
				createWebPrintJob(view);
				mWebView = null;
			}
		});
		// Fills the PRINT_URL template by replacing placeholder words in order, so text already
		// inserted can be hit by a later replace. A header containing "Subtitle" gets that word
		// replaced too. Every print field must be non-null, because String.replace throws
		// NullPointerException on a null replacement.
		webView.loadDataWithBaseURL(null, PRINT_URL.replace("Heading", articlevalues.printheader)
				.replace("Subtitle", articlevalues.printsubheader)
				.replace("ImageURL", BASE_URL +"/"+ articlevalues.printcover)
				.replace("DetailDescriptionText", articlevalues.printbody)
				.replace("Citation", articlevalues.printcitation),
				"text/HTML", "UTF-8", null);

		// Keep a reference to WebView object until you pass the PrintDocumentAdapter
		// to the PrintManager
		mWebView = webView;
	}

	private void createWebPrintJob(WebView webView) {

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) sActivityInstance
				.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		String jobName = getString(R.string.app_name) + " Document";
		// Opens the system print dialog with default attributes, under a job name of the app name
		// plus " Document".
		printManager.print(jobName, printAdapter,
				new PrintAttributes.Builder().build());

	}

	/**
	 * Pre-KitKat print path. It downloads the cover into a cleared Print folder, builds a
	 * plain-text PDF with the cover on the UI thread, and opens it in ArticlePrintActivity.
	 */
	class printImageDownload extends AsyncTask<Article, Void, Void>{

		private Article article;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sActivityInstance, "",
					"Imprime sur le cloud...");
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Article... params) {

			try {

				PRINT_FOLDER = "Android/data/" + getPackageName()
						+ File.separator + "Print";

				// Deletes the Print folder itself, then recreates it, so only the current cover is
				// ever in it.
				DeleteRecursive(new File(FilePath.getAbsolutePath()+ File.separator + PRINT_FOLDER));

				File mSavedArticle = new File(FilePath.getAbsolutePath()+File.separator+PRINT_FOLDER);

				if(!mSavedArticle.exists())
					new File(FilePath.getAbsolutePath()+File.separator+PRINT_FOLDER).mkdirs();
				article = params[0];
				if(params[0] != null) {
					File folder = new File(FilePath.getAbsolutePath()+File.separator+PRINT_FOLDER);
					// As for saved images, a cover name that resolves outside the folder stops the
					// task before anything is downloaded.
					File file = new File(folder, params[0].printcover);
					if(!isInsideFolder(folder, file))
						return null;
					URL url = new URL(BASE_URL + "/" +params[0].printcover);
					Bitmap bitmap = downloadBitmap(url.toString());
					FileOutputStream fos = new FileOutputStream(file);

					if(bitmap != null)
					{
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}

					fos.flush();
					fos.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);




			// Html.fromHtml parses the filled CLOUD_HTML, and toString drops the styling, so the
			// PDF gets plain text with the tags removed.
			String printText = Html.fromHtml(CLOUD_HTML.replace("Heading", article.printheader)
					.replace("Subtitle", article.printsubheader)
					.replace("DetailDescriptionText", article.printbody)
					.replace("Citation", article.printcitation)).toString();


			File coverFolder = new File(FilePath.getAbsolutePath()+File.separator+PRINT_FOLDER);
			File coverFile = new File(coverFolder, article.printcover);
			// Decodes the cover saved by doInBackground. If the name resolves outside the folder,
			// or the download failed, cover is null and the compress below throws, which is caught and
			// leaves coverBytes null.
			Bitmap cover = isInsideFolder(coverFolder, coverFile) ? BitmapFactory.decodeFile(coverFile.getAbsolutePath()) : null;

			byte[] coverBytes = null;
			try{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (out != null) {
					cover.compress(Bitmap.CompressFormat.PNG, 100, out);
					coverBytes = out.toByteArray();
					out.flush();
					out.close();
				}

			}catch (Exception e) {
				Log.e("MSG", e.getLocalizedMessage(), e);
			}

			// The PDF is named after the print header, directly under external storage and without
			// an extension. A header such as "../x" resolves outside that root, so the task only
			// dismisses the dialog and returns.
			File pdfFile = new File(Environment.getExternalStorageDirectory().toString()
					+ "/"+article.printheader);
			if(!isInsideFolder(Environment.getExternalStorageDirectory(), pdfFile))
			{
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				return;
			}

			Document document = new Document();

			try {
				PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
				document.open();
				try {
					// Without a cover the PDF holds the text alone.
					if (coverBytes != null) {
						Image image = Image.getInstance(coverBytes);
						// The cover is drawn at a fixed 320 by 200 points, whatever the shape of
						// the source image.
						image.scaleAbsolute(320f, 200f);
						image.setAlignment(5);
						document.add(image);
					}
					document.add(new Paragraph(printText));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			// Closing finishes writing the PDF, so it runs before ArticlePrintActivity is given
			// the file's URI.
			document.close();

			Uri path = Uri.fromFile(pdfFile);
			Intent intent = new Intent(sActivityInstance, ArticlePrintActivity.class);
			intent.setDataAndType(path, "application/pdf");
			intent.putExtra("title", article.printheader);
			startActivity(intent);

			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}

	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * demands a real child. Folder /s/Print accepts /s/Print/a.png but rejects /s/Print itself,
	 * /s/PrintX/a and /s/a. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			return file.getCanonicalPath().startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes depth first, children before their directory. A path that does not exist is not a
	 * directory, and its delete simply returns false.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		fileOrDirectory.delete();
	}

	/**
	 * Prepares mediaPlayer from the audio URL on a background thread, because prepare blocks while
	 * it reaches the stream. onPostExecute starts playback only if it is still wanted.
	 */
	class Player extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			Boolean prepared;
			try {

				// setDataSource is accepted only in the idle state, which the reset calls in
				// stopAudioPlayback and in both listeners restore.
				mediaPlayer.setDataSource(params[0]);

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					// At the end of a track, the flags and button go back to their initial state.
					// The player is reset to idle so the next press prepares it again.
					public void onCompletion(MediaPlayer mp) {
						intialStage = true;
						playPause = false;
						
						View audioButton = findViewById(R.id.btn_readto_me);
						if(audioButton != null)
						{
							audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
							TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
							btnTextRead.setText("ECOUTE\n");
						}
						mediaPlayer.stop();
						mediaPlayer.reset();
					}

				});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {

						View audioButton = findViewById(R.id.btn_readto_me);
						if(audioButton != null)
						{
							audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
							TextView btnTextRead = (TextView)findViewById(R.id.text_readto_me);
							btnTextRead.setText("ECOUTE\n");
						}
						if(mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.reset();

						intialStage = true;
						playPause = false;
						// Returning true marks the error as handled. MediaPlayer then skips the
						// completion listener, which it calls only when onError returns false or
						// no error listener is set.
						return true;
					}

				});

				mediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
			}
			// Any exception caught above yields false, which onPostExecute treats as a failed
			// prepare.
			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Log.d("Prepared", "//" + result);
			// A sound that could not be prepared is not started: the player goes back to idle
			// and the button to "ECOUTE", so the next press prepares it again. One paused while
			// preparing stays prepared until the next press starts it.
			if (result != null && result) {
				if (playPause)
					mediaPlayer.start();
				intialStage = false;
			} else {
				stopAudioPlayback();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void updateReadEditions(String editionId)
	{
		// Only updates an existing row with _id editionId; if there is no such row, nothing
		// changes.
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		NewsOMeticApplication.getInstance().getContentResolver()
		.update(NewsOMeticContract.EditionRead.CONTENT_URI,
				values,
				"_id = ? ",
				new String[] { editionId });
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// After an article update, reloads the fragments at positions 0 to 6 and then clears the
		// flag, so this runs once per update. Each lookup is cast and used without a null check,
		// so those fragments must already be attached.
		if(PrefrenceUtils.getArticleUpdate() && mArticlePageAdapter!=null && mArticlePageAdapter.getCurrentVisibleFragment()!= null){
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 0))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 1))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 2))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 3))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 4))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 5))).getUpdateData();
			((DetailFragment)getSupportFragmentManager().findFragmentByTag(mArticlePageAdapter.getFragmentTag(mArticlePager.getId(), 6))).getUpdateData();
			PrefrenceUtils.setArticleUpdate(false);
		}
		
		// After a user change, repaints the bar for the visible article and then clears the flag.
		if(PrefrenceUtils.isUserChanged() && mArticlePageAdapter!=null && mArticlePageAdapter.getCurrentVisibleFragment()!= null && mArticlePageAdapter.getCurrentVisibleFragment().getArticle()!= null){
			resetViewsStateOnSwipe(mArticlePageAdapter.getCurrentVisibleFragment());
			PrefrenceUtils.setUserChanged(false);
		}
	}

	/**
	 * Static, but holds its activity so that setPrimaryItem can repaint the bar.
	 * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, where onResume
	 * finds them by tag.
	 */
	public static class DetailPagerAdapter extends FragmentPagerAdapter {

		private DetailFragment currentFrag;
		private int editionIndex;
		private String editionId;
		private DetailActivity activity;

		public DetailPagerAdapter(FragmentManager fm, DetailActivity activity, int articleId,
				int editionIndex, String editionId) {
			super(fm);
			this.editionIndex = editionIndex;
			this.editionId = editionId;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// The five articles plus one wrap-around copy at each end, 7 in all.
			return NUM_ITEMS + 2;
		}

		@Override
		public Fragment getItem(int id) {

			// Pages 0 and 6 are wrap-around copies of the last and first articles
			int position = 0;
			// For example, page 3 gives position 2, the third article. Page 0 gives 4, the last
			// article, and page 6 gives 0, the first. newInstance takes position + 1 first, which
			// is one-based, and position last, which is zero-based.
			if(id > 0 && id <= NUM_ITEMS)
				position = id - 1;
			else if (id == 0)
				position = 4;
			else if (id > NUM_ITEMS)
				position = 0;

			return DetailFragment.newInstance(position + 1, editionIndex, editionId, position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// ViewPager calls this repeatedly, so the equality test limits the reset to real
			// changes. A wrap swipe resets twice, because the copy page and the real page hold
			// different fragment objects.
			if(currentFrag==null||!currentFrag.equals(object)){
				currentFrag = (DetailFragment)object;
				activity.resetViewsStateOnSwipe(currentFrag);
			}
		}

		private String getFragmentTag(int viewPagerId, int fragmentPosition)
		{
			// Builds the same "android:switcher:<pager id>:<position>" tag that
			// FragmentPagerAdapter gives its fragments, so findFragmentByTag can find them.
			return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
		}

		public DetailFragment getCurrentVisibleFragment() {
			// Null until the first setPrimaryItem call.
			return currentFrag;
		}
	}
}
