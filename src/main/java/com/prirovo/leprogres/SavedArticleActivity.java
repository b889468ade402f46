/*
 * Shows a saved article and the action buttons around it. onCreate places a SavedArticleFragment
 * in R.id.container and sets up a paged strip of buttons whose previous/next arrows track the
 * current page. setArticleDetailControls then gives each button an enabled or disabled background
 * from the Article's fields, and onClick sends presses to read-aloud audio, external video, the
 * slideshow, overlay fragments or other activities, always reading the article from the fragment
 * found by SavedArticleFragment.TAG. Read-aloud uses mediaPlayer, which a Player task prepares off
 * the main thread; the flags playPause and intialStage are shared by playTextAsAudio, the Player
 * callbacks and stopAudioPlayback. Most actions call stopAudioPlayback first so audio does not
 * keep running behind them.
 */
package com.prirovo.leprogres;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.ui.ActFragment;
import com.prirovo.leprogres.ui.AuthorFragment;
import com.prirovo.leprogres.ui.CitationFragment;
import com.prirovo.leprogres.ui.FactFragment;
import com.prirovo.leprogres.ui.RateFragment;
import com.prirovo.leprogres.ui.SavedArticleFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SoundManager;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.ButtonPagerAdapter;
import com.prirovo.leprogres.views.ChromeHelpPopup;

import java.io.File;
import java.io.IOException;

/**
 * Implements APIConstants so the ARG_ keys and SAVE_ARTICLE_FLAG can be used unqualified, and
 * View.OnClickListener so its onClick can dispatch presses by view id.
 */
public class SavedArticleActivity extends BaseActivity implements APIConstants, View.OnClickListener {
	/**
	 * mArticleId, mEditionIndex and mEditionId come from the launching intent in onCreate;
	 * mEditionId and mArticleId build the message ID for btn_ask_russ.
	 */
	private int mArticleId;
	private String mEditionId;
	private int mEditionIndex;

    private Button mNextButton, mPreviousButton;

    private ViewPager mButtonPager;
    private ButtonPagerAdapter mButtonPageAdapter;

    /**
     * Relative path under the external storage root held in FilePath, assembled in onCreate once
     * the package name and user id are available.
     */
    public String SAVED_ARTICLE;
    private File FilePath = Environment.getExternalStorageDirectory();

    private MediaPlayer articleAudioPalyer;
    private ChromeHelpPopup chromeHelpPopup;

    private LinearLayout mArticleValueslayout;

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.saved_activity_layout);
        // Package name and user id are joined with no separator after "Newsomatic"; with user id
        // 42 the result is "Android/data/<package>/Newsomatic42".
        SAVED_ARTICLE = "Android/data/" + getPackageName() + File.separator + "Newsomatic"+ PrefrenceUtils.getUserID();

        articleAudioPalyer = new MediaPlayer();

        // The fields are passed as defaults and are still 0 here, so a missing extra gives 0; a
        // missing edition id gives null.
        mArticleId = getIntent().getIntExtra(ARG_ARTICLE_INDEX, mArticleId);
        mEditionIndex = getIntent().getIntExtra(ARG_EDITION_INDEX, mEditionIndex);
        mEditionId = getIntent().getStringExtra(ARG_EDITION_ID);


        mPreviousButton = (Button) findViewById(R.id.btn_previous);
        mNextButton = (Button) findViewById(R.id.btn_next);

        mArticleValueslayout = (LinearLayout) findViewById(R.id.article_values_layout);
        // 230 of 255 leaves the background panel about 90% opaque.
        mArticleValueslayout.getBackground().setAlpha(230);


        mButtonPager = (ViewPager) findViewById(R.id.button_viewpager);
        // The adapter supplies the pages of action buttons that setArticleDetailControls,
        // stopAudioPlayback and the page listener look up by id.
        mButtonPageAdapter = new ButtonPagerAdapter(sActivityInstance);
        mButtonPager.setAdapter(mButtonPageAdapter);
        mButtonPager.setCurrentItem(0);
        // Keeping up to three pages on each side alive keeps the button views of the other pages
        // in the hierarchy, so findViewById can still reach them when they are off screen.
        mButtonPager.setOffscreenPageLimit(3);

        // The pager starts on page 0, so previous starts disabled to match what the page listener
        // sets for position 0.
        mPreviousButton.setEnabled(false);
        mPreviousButton.setBackgroundResource(R.drawable.prev_article);
        // mediaPlayer is the read-aloud player that Player prepares with a streamed URL; the music
        // stream makes it follow the media volume.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Swipes also change the page, so this listener applies the same arrow states as the two
        // click handlers below; page 2 is treated as the last page.
        mButtonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // On the first page there is nothing before it, so previous is disabled and next
                // gets its focused look.
                if (position == 0)
                {
                    mPreviousButton.setEnabled(false);
                    mPreviousButton.setBackgroundResource(R.drawable.prev_article);
                    mNextButton.setBackgroundResource(R.drawable.next_article_on_focus);
                }
                else
                {
                    mPreviousButton.setEnabled(true);
                    mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
                }
                // last page of buttons
                if (position == 2)
                {
                    mNextButton.setEnabled(false);
                    mNextButton.setBackgroundResource(R.drawable.next_article);
                    mPreviousButton.setBackgroundResource(R.drawable.prev_article_on_focus);
                    View questionButton = findViewById(R.id.btn_questions);
                    if (questionButton != null) {
                        TextView btnTextQuestion = (TextView) findViewById(R.id.text_question);
                        questionButton.setVisibility(View.GONE);
                        if (btnTextQuestion != null) {
                            btnTextQuestion.setVisibility(View.GONE);
                        }

                    }
                }
                else
                {
                    // Any page other than 2, including page 0, re-enables next.
                    mNextButton.setEnabled(true);
                    mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // setCurrentItem updates the pager right away, so getCurrentItem below reads the new page;
        // from page 1 a press lands on 0 and disables previous.
        mPreviousButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() - 1);
                if (mButtonPager.getCurrentItem() == 0)
                {
                    mPreviousButton.setEnabled(false);
                    mPreviousButton.setBackgroundResource(R.drawable.prev_article);
                    mNextButton.setBackgroundResource(R.drawable.next_article_on_focus);
                }
                else
                {
                    mPreviousButton.setEnabled(true);
                    mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
                }
            }
        });
        // Mirror of previous: from page 1 a press lands on page 2, disabling next and focusing
        // previous.
        mNextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() + 1);
                if (mButtonPager.getCurrentItem() == 2)
                {
                    mNextButton.setEnabled(false);
                    mNextButton.setBackgroundResource(R.drawable.next_article);
                    mPreviousButton.setBackgroundResource(R.drawable.prev_article_on_focus);
                }
                else
                {
                    mNextButton.setEnabled(true);
                    mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
                }
            }
        });
        // The read-aloud click sound is loaded here, played on each toggle in playTextAsAudio, and
        // unloaded in onDestroy.
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_READTOME, R.raw.readtome_se);
        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on first creation to avoid a second copy.
        if (saveInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SavedArticleFragment.newInstance(mArticleId, mEditionIndex, mEditionId), SavedArticleFragment.TAG).commit();
        }
    }

    /**
     * Sets each action button's background from the article: save always shows disabled, language
     * needs spanish other than null or "non", video needs video1 ending in ".mp4", slideshow needs
     * presenceimage1 containing "OUI", questions follow ques_avail, and read-aloud needs the sound
     * flag of the current language. Buttons are null-checked one by one, and the slideshow and
     * questions checks sit inside the video button's block, so they run only when that button is
     * found.
     */
    public void setArticleDetailControls(SavedArticleFragment fragment, Article article) {
        View btnspanish = findViewById(R.id.btn_spanish);
        View btnsave = findViewById(R.id.btn_save);
        if (btnsave != null) {
            btnsave.setBackgroundResource(R.drawable.btn_save_disable);

        }
        if (btnspanish != null) {
            // A default is set first and then replaced by the branch below.
            btnspanish.setBackgroundResource(R.drawable.btn_english_selector);
            if (article.spanish != null && !article.spanish.equals("non")) {
                btnspanish.setBackgroundResource(R.drawable.btn_english_selector);
            } else {
                btnspanish.setBackgroundResource(R.drawable.btn_english_disable);
            }
        }

        View btnVideo = findViewById(R.id.btn_video);
        if (btnVideo != null) {
            btnVideo.setBackgroundResource(R.drawable.btn_video_disable);
            if (article.video1 != null && article.video1.endsWith(".mp4")) {
                btnVideo.setBackgroundResource(R.drawable.btn_video_selector);
            } else {
                btnVideo.setBackgroundResource(R.drawable.btn_video_disable);
            }

            View btnSlide =  findViewById(R.id.btn_slide_show);
            if (btnSlide != null) {
                btnSlide.setBackgroundResource(R.drawable.btn_slideshow_selector);
            }
            // contains rather than equals, so any value holding "OUI" enables the slideshow look.
            if (article.presenceimage1 != null && article.presenceimage1.contains("OUI")) {
                btnSlide.setBackgroundResource(R.drawable.btn_slideshow_selector);
            } else {
                btnSlide.setBackgroundResource(R.drawable.btn_slide_show_disable);
            }

            View btnQues =  findViewById(R.id.btn_questions);
            // A null ques_avail leaves the questions background untouched; only "1" enables it.
            if (btnQues != null && article.ques_avail != null) {
                if (article.ques_avail.equals("1")) {
                    btnQues.setBackgroundResource(R.drawable.btn_question_selector);
                } else {
                    btnQues.setBackgroundResource(R.drawable.btn_questions_disable);
                }
            }

        }

        View btnAudio = findViewById(R.id.btn_readto_me);
        if (btnAudio != null) {
            btnAudio.setBackgroundResource(R.drawable.btn_readme_selector);
            // French mode checks presencesound1 and Spanish mode checks presencesound2, the same
            // rule onClick uses for btn_readto_me; in Spanish mode with presencesound1 "OUI" and
            // presencesound2 "non" the button shows disabled.
            if ((article.presencesound1 != null && article.presencesound1.length() > 0)
                    && (article.presencesound1.equals("OUI"))
                    && (!PrefrenceUtils.isSpanish())) {

                btnAudio.setBackgroundResource(R.drawable.btn_readme_selector);
            } else if ((article.presencesound2 != null && article.presencesound2.length() > 0)
                    && (article.presencesound2.equals("OUI"))
                    && (PrefrenceUtils.isSpanish())) {
                btnAudio.setBackgroundResource(R.drawable.btn_readme_selector);
            } else {
                btnAudio.setBackgroundResource(R.drawable.btn_read_me_disable);
            }
        }
    }

    /**
     * Changes only the questions button's look; the btn_questions case in onClick still shows its
     * popup.
     */
    public void disableQuesState() {
        View btnQues =  findViewById(R.id.btn_questions);
        btnQues.setBackgroundResource(R.drawable.btn_questions_disable);
    }

    @Override
    protected void onDestroy()
    {
        // Playback is stopped before the players are released. Spanish mode is cleared so the next
        // article opens in French.
        super.onDestroy();
        stopAudioPlayback();
        articleAudioPalyer.reset();
        articleAudioPalyer.release();
        mediaPlayer.release();
        mp.release();
        PrefrenceUtils.setSpanish(false);
        // Pairs with the loadSound call in onCreate.
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_READTOME);
    }

    /**
     * Returns read-aloud to its starting state: the Player task is cancelled only while RUNNING,
     * the button goes back to ECOUTE, and mediaPlayer is stopped if playing and reset to idle.
     * With intialStage true and playPause false, the next press in playTextAsAudio starts a fresh
     * Player.
     */
    public void stopAudioPlayback() {
        if (mPlayerAsync != null && mPlayerAsync.getStatus() != AsyncTask.Status.FINISHED)
        {
            if (mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)
            {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this task
                // can no longer start playback.
                mPlayerAsync.cancel(true);
            }
        }
        if (mediaPlayer != null) {
            View audioButton =  findViewById(R.id.btn_readto_me);
            if (audioButton != null) {
                audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
                TextView btnTextRead = (TextView) findViewById(R.id.text_readto_me);
                btnTextRead.setText("ECOUTE\n");
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to idle, the state a new Player needs before it can call
            // setDataSource again.
            mediaPlayer.reset();
            intialStage = true;
            playPause = false;

        }

    }

    /**
     * Created in onCreate and reused for every stream through reset rather than replaced.
     */
    private MediaPlayer mediaPlayer;

    private boolean playPause;
    private boolean intialStage = true;

    /**
     * Prepares mediaPlayer for the URL in params[0] on a background thread, because prepare blocks
     * until the stream is ready. doInBackground registers the completion and error listeners
     * before preparing and returns whether prepare succeeded; onPostExecute, on the main thread,
     * then starts playback or resets. MediaPlayer delivers these callbacks to the looper of the
     * thread that created it, here the main thread from onCreate, so they may update views.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;
            try {

                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After the end of the stream the flags return to their starting values,
                        // so the next press prepares the stream again from the beginning.
                        intialStage = true;
                        playPause = false;
                        View audioButton =  findViewById(R.id.btn_readto_me);
                        if (audioButton != null) {
                            audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
                            TextView btnTextRead = (TextView) findViewById(R.id.text_readto_me);
                            btnTextRead.setText("ECOUTE\n");
                        }
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        View audioButton =  findViewById(R.id.btn_readto_me);
                        if (audioButton != null) {
                            audioButton.setBackgroundResource(R.drawable.btn_readme_selector);
                            TextView btnTextRead = (TextView) findViewById(R.id.text_readto_me);
                            btnTextRead.setText("ECOUTE\n");
                        }
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        intialStage = true;
                        playPause = false;
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                // Blocks until enough of the stream is ready, which is why this runs in
                // doInBackground and not on the main thread.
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
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            super.onPostExecute(prepared);
            Log.d("Prepared", "//" + prepared);
            // A stream that could not be prepared leaves the player idle and the button on ECOUTE;
            // one paused while preparing stays prepared until the next press starts it.
            if (prepared) {
                // playPause is read at completion time, not at launch: if a second press paused
                // while the stream was preparing, playback does not start here.
                if (playPause) {
                    mediaPlayer.start();
                }
                // From now on, presses resume the prepared player with start() instead of
                // preparing again.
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

    /**
     * Most recent read-aloud preparation task; null until the first press.
     */
    private Player mPlayerAsync;
    /**
     * Used by playSound for short effects from the assets, separate from mediaPlayer so an effect
     * does not reset the read-aloud stream.
     */
    private MediaPlayer mp = new MediaPlayer();

    /**
     * Plays an asset file by name, only when PrefrenceUtils.isSoundOn() is true. mp is reset
     * before each use so it can take a new data source, and it is prepared synchronously on the
     * main thread. A missing or unreadable asset throws IOException, which is only printed, so
     * nothing plays.
     */
    private void playSound(String name) {
        if (PrefrenceUtils.isSoundOn()) {
            try {
                AssetFileDescriptor afd = getAssets().openFd(name);
                mp.reset();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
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

    /**
     * Toggles read-aloud between play and pause. playPause is true while audio plays or is being
     * prepared. intialStage is true while mediaPlayer has no prepared source. In that case a
     * Player task is started, or a Player task still preparing is cancelled; otherwise the
     * already prepared player is resumed.
     */
    public void playTextAsAudio(View view) {
        // The read label is a sibling of the button, found through the button's parent.
        Button btnread = (Button) view;
        TextView btnTextRead = (TextView) ((View) btnread.getParent()).findViewById(R.id.text_readto_me);
        // A null or empty audio URL from the fragment makes the press do nothing at all, not even
        // the click sound.
        SavedArticleFragment savefragment = (SavedArticleFragment)getSupportFragmentManager().findFragmentByTag(SavedArticleFragment.TAG);
        String audioUrl = savefragment.getAudioUrl();
        if (audioUrl != null && !audioUrl.isEmpty()) {
            if (!playPause) {
                view.setBackgroundResource(R.drawable.btn_read_me_pause);
                btnTextRead.setText("PAUSE\n");
                // Example: a first press starts a Player and shows PAUSE; a second press while it
                // is still preparing shows ECOUTE and clears playPause; a third press while still
                // preparing reaches this branch and cancels that task instead of starting another.
                if (intialStage) {
                    if (mPlayerAsync != null && (mPlayerAsync.getStatus() == AsyncTask.Status.PENDING
                            || mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)) {
                        mPlayerAsync.cancel(true);
                    } else {
                        mPlayerAsync = new Player();
                        mPlayerAsync.execute(audioUrl);
                    }


                } else {
                    // Playback resumes from where pause left it; the isPlaying check avoids
                    // calling start on a player that is already running.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }

                }
                // Set on every play-branch press, including the one that only cancels a preparing
                // task.
                playPause = true;

            } else {
                view.setBackgroundResource(R.drawable.btn_readme_selector);
                btnTextRead.setText("ECOUTE\n");
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playPause = false;
            }
            // The click sound plays on both play and pause presses.
            SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_READTOME, 1);
        }

    }

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for the video/mp4 type;
     * setDataAndType sets the same Uri together with the MIME type.
     */
    private void startVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // args holds the article's ids plus SAVE_ARTICLE_FLAG set to 1, and is passed to each
        // overlay fragment opened below.
        Bundle args = new Bundle();
          FragmentManager fm = getSupportFragmentManager();
        // final because the dialog listener in the btn_draw case reads it later; the fragment is
        // the one added with this tag in onCreate.
        final SavedArticleFragment savefragment = (SavedArticleFragment)fm.findFragmentByTag(SavedArticleFragment.TAG);

    Article article = savefragment.getArticle();

        System.out.println("article::::::::::::::::::::" + savefragment + ":::::::::" + article.articleId + article.editionIndex + article.editionId);

        args.putInt(ARG_ARTICLE_INDEX, article.articleId);
        args.putInt(ARG_EDITION_INDEX, article.editionIndex);
        args.putString(ARG_EDITION_ID, article.editionId);
        args.putInt(SAVE_ARTICLE_FLAG, 1);
        switch (v.getId()) {
            // Audio stops first because the language decides which sound flag read-aloud checks.
            // When a Spanish version exists, the Spanish preference is flipped and the fragment
            // reloads its current article; the label reads FRANCAIS while Spanish is on and
            // ENGLISH while it is off. Without a Spanish version a help popup is shown instead.
            case R.id.btn_spanish:
                stopAudioPlayback();
                Article sapnishArticle = savefragment.getArticle();
                Button btn = (Button) v;
                TextView btnText = (TextView) ((View) btn.getParent()).findViewById(R.id.text_spanish);
                if (sapnishArticle.spanish != null && !sapnishArticle.spanish.equals("non")) {
                    if (PrefrenceUtils.isSpanish()) {
                        PrefrenceUtils.setSpanish(false);
                        btnText.setText("ENGLISH\n");
                        btn.setBackgroundResource(R.drawable.btn_english_selector);
                    } else {
                        PrefrenceUtils.setSpanish(true);
                        btnText.setText("FRANCAIS\n");
                        btn.setBackgroundResource(R.drawable.btn_spanish_selector);
                    }
                    savefragment.loadArticleData(savefragment.getArticle());

                } else {
                    chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.sapnish_pop_text));
                    chromeHelpPopup.show(v);
                }
                break;

            // Read-aloud streams its audio, so it needs a connection. The same language and flag
            // rule as setArticleDetailControls decides between toggling playback and showing a
            // help popup. This case does not call stopAudioPlayback, since the press itself
            // toggles play and pause.
            case R.id.btn_readto_me:
                if (Utils.isConnectingToInternet(this)) {
                    Article soundValues = savefragment.getArticle();
                    if ((soundValues.presencesound1 != null && soundValues.presencesound1.equals("OUI"))
                            && (!PrefrenceUtils.isSpanish())) {
                        playTextAsAudio(v);
                    } else if ((soundValues.presencesound2 != null && soundValues.presencesound2.equals("OUI"))
                            && (PrefrenceUtils.isSpanish())) {
                        playTextAsAudio(v);
                    } else {
                        chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.read_pop_text));
                        chromeHelpPopup.show(v);
                    }
                } else {
                    ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, la lecture n'est pas disponible !");
                }
                break;
            // Video plays only when online and when video1 ends in ".mp4"; otherwise a popup or an
            // offline alert is shown.
            case R.id.btn_video:
                stopAudioPlayback();
                if (Utils.isConnectingToInternet(this)) {
                    Article articleValues = savefragment.getArticle();
                    if(articleValues.video1 != null && articleValues.video1.endsWith(".mp4")) {
                        startVideo(articleValues.video1);

                    } else {
                        chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.video_pop_text));
                        chromeHelpPopup.show(v);
                    }
                } else {
                    ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, la vidéo n'est pas disponible.");
                }
                break;
            // The slideshow opens only when online and when presenceimage1 contains "OUI"; the
            // activity receives the same three ids as args.
            case R.id.btn_slide_show:
                stopAudioPlayback();
                if (Utils.isConnectingToInternet(this)) {
                    Article imageValues = savefragment.getArticle();
                    if(imageValues.presenceimage1 != null && imageValues.presenceimage1.contains("OUI")) {
                        Intent intent = new Intent(sActivityInstance, SlideshowActivity.class);
                        intent.putExtra(ARG_ARTICLE_INDEX, article.articleId);
                        intent.putExtra(ARG_EDITION_INDEX, article.editionIndex);
                        intent.putExtra(ARG_EDITION_ID, article.editionId);
                        startActivity(intent);
                    } else {
                        chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.slide_pop_text));
                        chromeHelpPopup.show(v);
                    }
                } else {
                    ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, les images ne sont pas disponibles !");
                }
                break;
            // Questions always show a help popup here, whatever ques_avail says.
            case R.id.btn_questions:
                stopAudioPlayback();
            	ChromeHelpPopup chromeQuesPopup = new ChromeHelpPopup(this, getResources().getString(R.string.ques_pop_text));
            	chromeQuesPopup.show(v);
                break;

            // Writing a message needs both a connection and a non-empty user name. The ID extra
            // uses the intent values, not the article: mEditionId minus its first 8 characters,
            // then "_" and mArticleId, so "ABCDEFGH0012" with article 5 gives "0012_5".
            case R.id.btn_ask_russ:
                stopAudioPlayback();
                if(Utils.isConnectingToInternet(sActivityInstance)){
                    if(PrefrenceUtils.getUserName()!=null && PrefrenceUtils.getUserName().length() >0)
                    {
                        Intent askIntent = new Intent(sActivityInstance, WriteToRussActivity.class);
                        askIntent.putExtra("ID",mEditionId.substring(8)+"_"+String.valueOf(mArticleId));
                        startActivity(askIntent);
                    }else{
                        ExceptionAlert(getString(R.string.error_title_oops), "Tu n’as pas encore créé ton profil ! Merci de le faire avant de nous envoyer un dessin ou un message.",
                                R.string.btn_register,
                                android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // BUTTON1 has the same value as BUTTON_POSITIVE, so only the
                                // register button opens the profile screen on tab 2.
                                if (which == DialogInterface.BUTTON1)
                                {
                                    Intent intent = new Intent(sActivityInstance, UserActivity.class);
                                    intent.putExtra("currentTab", 2);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }else{
                    ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'est pas possible de nous écrire.");
                }
                break;

            // Each overlay replaces whatever is in overlays_container and goes on the back stack,
            // so Back closes it and shows the article again.
            case R.id.btn_act:
                stopAudioPlayback();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).replace(R.id.overlays_container, ActFragment.getInstance(args), ActFragment.TAG).addToBackStack(ActFragment.TAG).commit();
                break;
            // Drawing needs a user name but no connection. The edition id comes from the launching
            // intent, and the article index falls back to -1 when the fragment has no article.
            case R.id.btn_draw:
                stopAudioPlayback();
                if(PrefrenceUtils.getUserName()!=null && PrefrenceUtils.getUserName().length()>0)
                {
                    Intent intent = new Intent(this, DrawingActivity.class);
                    article = savefragment.getArticle();
                    int articleIndex = -1;
                    if (article != null) {
                        articleIndex = savefragment.getArticle().articleId;
                    }
                    intent.putExtra(ARG_EDITION_ID , getIntent().getStringExtra(ARG_EDITION_ID));
                    intent.putExtra(ARG_ARTICLE_INDEX, articleIndex);
                    startActivity(intent);
                }else{

                    ExceptionAlert(getString(R.string.error_title_oops), getString(R.string.error_message_register), R.string.btn_register, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON1) {
                                Intent intent = new Intent(sActivityInstance, UserActivity.class);
                                intent.putExtra(ARG_EDITION_ID, getIntent().getStringExtra(ARG_EDITION_ID));
                                int articleIndex = -1;
                                Article article = savefragment.getArticle();
                                if (article != null) {
                                    articleIndex = savefragment.getArticle().articleId;
                                }
                                intent.putExtra(ARG_ARTICLE_INDEX, articleIndex);
                                intent.putExtra("currentTab", 2);
                                // The profile screen gets the same edition and article extras as
                                // the drawing screen and is started for a result with request code
                                // 5.
                                startActivityForResult(intent, 5);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_author:
                stopAudioPlayback();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).replace(R.id.overlays_container, AuthorFragment.getInstance(args), AuthorFragment.TAG).addToBackStack(AuthorFragment.TAG).commit();
                break;
            case R.id.btn_fact:
                stopAudioPlayback();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).replace(R.id.overlays_container, FactFragment.getInstance(args), FactFragment.TAG).addToBackStack(FactFragment.TAG).commit();
                break;
            // The article is already saved, so this case only explains that in a popup and leaves
            // audio playing.
            case R.id.btn_save:
                chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.saved_text));
                chromeHelpPopup.show(v);
                break;
            case R.id.btn_citation:
                stopAudioPlayback();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).replace(R.id.overlays_container, CitationFragment.getInstance(args), CitationFragment.TAG).addToBackStack(CitationFragment.TAG).commit();
                break;
            // The rating overlay needs a connection; it plays the bar.mp3 asset first, which
            // playSound skips when sound is off.
            case R.id.btn_rate:
                stopAudioPlayback();
                if(Utils.isConnectingToInternet(this))
                {
                    playSound("bar.mp3");
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).replace(R.id.overlays_container, RateFragment.getInstance(args), RateFragment.TAG).addToBackStack(RateFragment.TAG).commit();
                } else {
                    ExceptionAlert(getString(R.string.network_error), "En mode hors-ligne, il n'est pas possible de noter l'application.");
                }
                break;
            case R.id.btn_highlight:
                stopAudioPlayback();
            	chromeHelpPopup = new ChromeHelpPopup(this, getResources().getString(R.string.highlight_text));
                chromeHelpPopup.show(v);
                break;
            // Printing always shows the network-error alert, whatever the connection state, and
            // leaves audio playing.
            case R.id.btn_print:
                    ExceptionAlert(getString(R.string.network_error), getResources().getString(R.string.print_network_error));
                break;

            default:
                break;
        }

    }
}
