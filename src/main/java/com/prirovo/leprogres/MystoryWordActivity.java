/*
 * Runs a letter-guessing game on one word: the clue is shown with one blank slot per letter, up to
 * ten. Each tapped letter key either fills every matching slot and adds a piece to a robot
 * picture, or turns off one of ten battery lights. Words come from a web API in a background task
 * when online, and a fetched word is also written to a content provider so the edition can be
 * played offline from its cached row. setData installs the current word and then calls resetView,
 * which clears the counters and views, so a new word and a retry both end in resetView.
 * isFetchingData blocks the Next button while a fetch or the win animation runs, and once five
 * words are kept Next cycles through them instead of fetching.
 */
package com.prirovo.leprogres;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.MysteryWordHandler;
import com.prirovo.leprogres.api.MysteryWordResponse;
import com.prirovo.leprogres.model.MysteryWord;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.NotifyingAsyncQueryHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves as the click listener for every letter key and for the back, home and Next buttons, and
 * as the listener for the offline cache query started in onCreate.
 */
public class MystoryWordActivity extends BaseActivity implements View.OnClickListener, APIConstants,
        NotifyingAsyncQueryHandler.AsyncQueryListener {

    /**
     * Letter cells for word positions 1 to 10; handleClickAlpha shows and fills the cell at each
     * position where a guessed letter occurs.
     */
    private TextView rep1, rep2, rep3, rep4, rep5, rep6, rep7, rep8, rep9, rep10;
    private ImageView mBack;
    /**
     * The nth wrong guess of a round hides batteryLightN, so all ten are gone on the tenth wrong
     * guess, which ends the round.
     */
    private ImageView batteryLight1, batteryLight2, batteryLight3, batteryLight4, batteryLight5,
            batteryLight6, batteryLight7, batteryLight8, batteryLight9, batteryLight10;
    /**
     * One player serves every sound effect; playSound resets it before loading each clip, and
     * onDestroy releases it.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * The word being played; letter taps are checked against it, and it is replaced by a fetch, a
     * cache load or the Next button.
     */
    private MysteryWord mysteryWord = new MysteryWord();
    /**
     * Only its length is read, to decide how many letter slots setDisplayVisible shows.
     */
    private char[] charArray;
    /**
     * roboCount starts at -1 so the first correct letter uses index 0; countMystery is the 1-based
     * number of the fetched word and is stored as Mystery_Number.
     */
    private int wrongCount = 0, correctCount = 0, roboCount = -1, countMystery = 1;
    private ImageView nextWord;
    /**
     * Ten robot images, one per correct distinct letter, indexed by roboCount.
     */
    private int[] mRoboFill = { R.drawable.mys_wrd_robo_fill_a, R.drawable.mys_wrd_robo_fill_b,
            R.drawable.mys_wrd_robo_fill_c, R.drawable.mys_wrd_robo_fill_d,
            R.drawable.mys_wrd_robo_fill_e, R.drawable.mys_wrd_robo_fill_f,
            R.drawable.mys_wrd_robo_fill_g, R.drawable.mys_wrd_robo_fill_h,
            R.drawable.mys_wrd_robo_fill_i, R.drawable.mys_wrd_robo_fill_j };

    private int mEdition;
    private int mPostion;
    private ImageView mHome;
    /**
     * Starts true, so Next does nothing until the first word has loaded or loading has failed.
     */
    private boolean isFetchingData = true;
    /**
     * Words fetched in this session; once it holds five, Next reads from it instead of fetching.
     */
    private ArrayList<MysteryWord> mMysteryWordList = new ArrayList<MysteryWord>();
    /**
     * Clues of fetched words, used to turn down a fetched word whose clue was already shown.
     */
    private ArrayList<String> clueList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystory_word);
        // -1 when the extra is missing; the value is stored as Edition_Index and sent as the
        // edition parameter for past words.
        mEdition = getIntent().getIntExtra("edition", -1);
        // 0, also the default, selects the current-word endpoint in AsyncTaskRunner; any other
        // value selects the past-word endpoint.
        mPostion = getIntent().getIntExtra("pos", 0);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // init must run before setDisplayInvisible, which reads the rep fields that init assigns.
        init();
        setDisplayInvisible();
        if (Utils.isConnectingToInternet(this)) {
            new AsyncTaskRunner().execute();
        } else {
            NotifyingAsyncQueryHandler asyncQueryHandler = new NotifyingAsyncQueryHandler(
                    getContentResolver(), this);
            // Token 103 is the one onQueryComplete handles. String concatenation turns a missing
            // edition id extra into the text "null" in the selection argument.
            asyncQueryHandler.startQuery(103, null,
                    NewsOMeticContract.MysteryWords.CONTENT_URI, null, "Edition_Id=?",
                    new String[] { "" + getIntent().getStringExtra(ARG_EDITION_ID) }, null);
        }
    }

    /**
     * Insert Mystery word in Database
     */
    private void insertMysteryInDB(MysteryWord mysteryWord) {
        // Deleting first keeps one row per edition and word number, so fetching the same number
        // again replaces the stored word instead of adding a duplicate.
        getContentResolver().delete(NewsOMeticContract.MysteryWords.CONTENT_URI,
                "Edition_Index=? AND Mystery_Number=?",
                new String[] { mEdition + "", countMystery + "" });
        // Runs from doInBackground, so countMystery is the value the UI thread set before starting
        // the task.
        ContentValues cValues = new ContentValues();
        cValues.put("Edition_Index", mEdition);
        cValues.put("Edition_Id", getIntent().getStringExtra(ARG_EDITION_ID));
        cValues.put("Mystery_Clue", mysteryWord.getClue());
        cValues.put("Mystery_Word", mysteryWord.getWord());
        cValues.put("Mystery_Number", countMystery);
        getContentResolver().insert(NewsOMeticContract.MysteryWords.CONTENT_URI, cValues);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Next works only online and while no fetch or win animation is running; offline it
            // shows the connection alert instead.
            case R.id.next:
                if (Utils.isConnectingToInternet(this)) {
                    if (!isFetchingData) {
                        // Once the list is full and the fifth word has been shown, the counter
                        // wraps so the list index below starts again at 0.
                        if (countMystery == 5) {
                            countMystery = 0;
                        }
                        // Set before the branch so a second tap during a fetch is ignored; the
                        // cycling branch clears it again at once.
                        isFetchingData = true;
                        nextWord.setImageResource(R.drawable.mys_wrd_next_wrd_btn_selected);
                        // Trace: after the first word countMystery is 1 and the list holds one
                        // word; a tap makes it 2 and fetches, so the new word is stored as
                        // Mystery_Number 2, and so on until the list holds five.
                        if (mMysteryWordList != null && mMysteryWordList.size() < 5) {
                            countMystery++;
                            new AsyncTaskRunner().execute();
                        } else {
                            isFetchingData = false;
                            // Cycling through kept words: with countMystery 0 this shows the
                            // first, then the counter becomes 1; after the fifth word it is 5 and
                            // wraps to 0 on the next tap.
                            mysteryWord = mMysteryWordList.get(countMystery);
                            setData();
                            countMystery++;
                        }
                    }
                } else {
                    alert();
                }
                break;
            // Each key hides itself so the same letter cannot be guessed twice in a round;
            // resetView shows the keys again.
            case R.id.alpha_a:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("A");
                break;
            case R.id.alpha_b:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("B");
                break;
            case R.id.alpha_c:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("C");
                break;
            case R.id.alpha_d:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("D");
                break;
            case R.id.alpha_e:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("E");
                break;
            case R.id.alpha_f:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("F");
                break;
            case R.id.alpha_g:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("G");
                break;
            case R.id.alpha_h:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("H");
                break;
            case R.id.alpha_i:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("I");
                break;
            case R.id.alpha_j:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("J");
                break;
            case R.id.alpha_k:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("K");
                break;
            case R.id.alpha_l:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("L");
                break;
            case R.id.alpha_m:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("M");
                break;
            case R.id.alpha_n:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("N");
                break;
            case R.id.alpha_o:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("O");
                break;
            case R.id.alpha_p:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("P");
                break;
            case R.id.alpha_q:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("Q");
                break;
            case R.id.alpha_r:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("R");
                break;
            case R.id.alpha_s:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("S");
                break;
            case R.id.alpha_t:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("T");
                break;
            case R.id.alpha_u:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("U");
                break;
            case R.id.alpha_v:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("V");
                break;
            case R.id.alpha_w:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("W");
                break;
            case R.id.alpha_x:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("X");
                break;
            case R.id.alpha_y:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("Y");
                break;
            case R.id.alpha_z:
                v.setVisibility(View.INVISIBLE);
                handleClickAlpha("Z");
                break;

            default:
                break;
        }

    }

    /**
     * Win animation: plays a dance clip and runs a frame animation over the blanked robot for 1900
     * ms.
     */
    private void roboDance() {
        // Blocks the Next button while the animation runs; the delayed runnable clears the flag.
        isFetchingData = true;
        playSound("mystery-robotdance.mp3");
        ImageView roboimg = (ImageView) findViewById(R.id.roboimg);
        roboimg.setImageResource(R.drawable.mys_wrd_robo_blank);

        final ImageView roboDance = (ImageView) findViewById(R.id.roboanim);
        roboDance.setBackgroundResource(R.drawable.robo_dance);

        // The robo_dance drawable set as the background is read back as a frame animation so it
        // can be started and stopped.
        final AnimationDrawable frameAnimation = (AnimationDrawable) roboDance.getBackground();

        // Start the animation
        frameAnimation.start();

        // The Handler is created on the UI thread, so the runnable runs there and may change
        // views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                frameAnimation.stop();
                // Leaves the first animation image in place after stopping; resetView clears this
                // background for the next word.
                roboDance.setBackgroundResource(R.drawable.mys_wrd_robo_animation_a);
                isFetchingData = false;
            }
        }, 1900);

    }

    /**
     * Sounds play only when the sound preference is on; a clip that cannot be opened is logged and
     * skipped.
     */
    private void playSound(String name) {
        if (PrefrenceUtils.isSoundOn()) {

            try {
                AssetFileDescriptor afd = getAssets().openFd(name);

                // Brings the shared player back to its idle state, which setDataSource requires
                // when it has already played a clip.
                mp.reset();
                // The asset is read through its offset and length inside the app package, which is
                // why the descriptor comes from openFd.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, so start follows at once on the UI thread.
                mp.prepare();
                mp.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setData() {
        // Restores the Next button image after the Next handler switched it to the selected image.
        nextWord.setImageResource(R.drawable.btn_mys_wrd_next_selector);
        final TextView clueTxt = (TextView) findViewById(R.id.clueTxt);
        clueTxt.setText(mysteryWord.getClue());
        // The clue font is loaded from the assets each time a word is set.
        Typeface tf = Typeface.createFromAsset(getAssets(), "HighlanderStd-Bold.otf");
        clueTxt.setTypeface(tf);

        charArray = mysteryWord.getWord().toCharArray();

        // Must come after charArray is set, since resetView shows slots based on its length.
        resetView();
    }

    private void handleClickAlpha(String letter) {
        // Body pieces in the order they are hidden, one per correct distinct letter, indexed by
        // roboCount.
        View[] bodyViews = { findViewById(R.id.body), findViewById(R.id.right_arm),
                findViewById(R.id.hand), findViewById(R.id.right_leg),
                findViewById(R.id.right_foot), findViewById(R.id.left_arm),
                findViewById(R.id.claw), findViewById(R.id.left_leg), findViewById(R.id.left_foot),
                findViewById(R.id.head) };
        // The word is uppercased only for this test; positions below are found with indexOf on the
        // word as stored.
        if (mysteryWord.getWord() != null && mysteryWord.getWord().toUpperCase().contains(letter)) {
            ImageView roboimg = (ImageView) findViewById(R.id.roboimg);
            // roboCount goes up once per correct distinct letter and indexes both mRoboFill and
            // bodyViews, which have ten entries each (0 to 9). It stays at 9 from the tenth on.
            roboCount = Math.min(roboCount + 1, mRoboFill.length - 1);
            roboimg.setImageResource(mRoboFill[roboCount]);
            bodyViews[roboCount].setVisibility(View.INVISIBLE);

            // Example: word "ELLE", letter "L": indexOf gives 1, then indexOf from 2 gives 2, then
            // from 3 gives -1; rep2 and rep3 show L and correctCount rises by 2.
            int index = mysteryWord.getWord().indexOf(letter);

            while (index >= 0) {
                correctCount++;
                // indexOf is 0-based, so index + 1 picks rep1 to rep10; a match past the tenth
                // character fills no cell but still counts in correctCount.
                switch (index + 1) {
                    case 1:
                        rep1.setVisibility(View.VISIBLE);
                        rep1.setText(letter);
                        break;
                    case 2:
                        rep2.setVisibility(View.VISIBLE);
                        rep2.setText(letter);
                        break;
                    case 3:
                        rep3.setVisibility(View.VISIBLE);
                        rep3.setText(letter);
                        break;
                    case 4:
                        rep4.setVisibility(View.VISIBLE);
                        rep4.setText(letter);
                        break;
                    case 5:
                        rep5.setVisibility(View.VISIBLE);
                        rep5.setText(letter);
                        break;
                    case 6:
                        rep6.setVisibility(View.VISIBLE);
                        rep6.setText(letter);
                        break;
                    case 7:
                        rep7.setVisibility(View.VISIBLE);
                        rep7.setText(letter);
                        break;
                    case 8:
                        rep8.setVisibility(View.VISIBLE);
                        rep8.setText(letter);
                        break;
                    case 9:
                        rep9.setVisibility(View.VISIBLE);
                        rep9.setText(letter);
                        break;
                    case 10:
                        rep10.setVisibility(View.VISIBLE);
                        rep10.setText(letter);
                        break;

                    default:
                        break;
                }
                index = mysteryWord.getWord().indexOf(letter, index + 1);
            }

            // correctCount counts filled positions and each key can be used once per round, so it
            // reaches the word length when every position is filled; "ELLE" needs E (2) and L (2)
            // to reach 4.
            if (correctCount >= mysteryWord.getWord().length()) {
                roboDance();
                // Hiding the keyboard ends guessing, and hiding all body views leaves the robot
                // picture to the dance animation.
                visibilityView(findViewById(R.id.mainKeyLin), View.INVISIBLE);
                for (int i = 0; i < bodyViews.length; i++) {
                    bodyViews[i].setVisibility(View.INVISIBLE);
                }
            } else {
                playSound("mystery-bonnelettre.mp3");
            }

        } else {

            // wrongCount runs 1 to 10 within a round; resetView sets it back to 0.
            wrongCount++;
            switch (wrongCount) {
                case 1:
                    batteryLight1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    batteryLight2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    batteryLight3.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    batteryLight4.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    batteryLight5.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    batteryLight6.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    batteryLight7.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    batteryLight8.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                    batteryLight9.setVisibility(View.INVISIBLE);
                    break;
                case 10:
                    batteryLight10.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }

            // Keys are disabled, not hidden, at the tenth wrong guess; resetView re-enables them
            // when the popup's try-again button is tapped.
            if (wrongCount >= 10) {
                enableDisableView(findViewById(R.id.mainKeyLin), false);
                tryAgainPopup();
                playSound("mysteryover.mp3");
            } else {
                playSound("mauvaiselettre.mp3");
            }
        }

    }

    /**
     * Registers this activity for the 26 letter keys, Next and home, and binds the cell and
     * battery-light views read by the game methods.
     */
    private void init() {

        findViewById(R.id.alpha_a).setOnClickListener(this);
        findViewById(R.id.alpha_b).setOnClickListener(this);
        findViewById(R.id.alpha_c).setOnClickListener(this);
        findViewById(R.id.alpha_d).setOnClickListener(this);
        findViewById(R.id.alpha_e).setOnClickListener(this);
        findViewById(R.id.alpha_f).setOnClickListener(this);
        findViewById(R.id.alpha_g).setOnClickListener(this);
        findViewById(R.id.alpha_h).setOnClickListener(this);
        findViewById(R.id.alpha_i).setOnClickListener(this);
        findViewById(R.id.alpha_j).setOnClickListener(this);
        findViewById(R.id.alpha_k).setOnClickListener(this);
        findViewById(R.id.alpha_l).setOnClickListener(this);
        findViewById(R.id.alpha_m).setOnClickListener(this);
        findViewById(R.id.alpha_n).setOnClickListener(this);
        findViewById(R.id.alpha_o).setOnClickListener(this);
        findViewById(R.id.alpha_p).setOnClickListener(this);
        findViewById(R.id.alpha_q).setOnClickListener(this);
        findViewById(R.id.alpha_r).setOnClickListener(this);
        findViewById(R.id.alpha_s).setOnClickListener(this);
        findViewById(R.id.alpha_t).setOnClickListener(this);
        findViewById(R.id.alpha_u).setOnClickListener(this);
        findViewById(R.id.alpha_v).setOnClickListener(this);
        findViewById(R.id.alpha_w).setOnClickListener(this);
        findViewById(R.id.alpha_x).setOnClickListener(this);
        findViewById(R.id.alpha_y).setOnClickListener(this);
        findViewById(R.id.alpha_z).setOnClickListener(this);

        rep1 = (TextView) findViewById(R.id.rep1);
        rep2 = (TextView) findViewById(R.id.rep2);
        rep3 = (TextView) findViewById(R.id.rep3);
        rep4 = (TextView) findViewById(R.id.rep4);
        rep5 = (TextView) findViewById(R.id.rep5);
        rep6 = (TextView) findViewById(R.id.rep6);
        rep7 = (TextView) findViewById(R.id.rep7);
        rep8 = (TextView) findViewById(R.id.rep8);
        rep9 = (TextView) findViewById(R.id.rep9);
        rep10 = (TextView) findViewById(R.id.rep10);

        batteryLight1 = (ImageView) findViewById(R.id.one);
        batteryLight2 = (ImageView) findViewById(R.id.two);
        batteryLight3 = (ImageView) findViewById(R.id.three);
        batteryLight4 = (ImageView) findViewById(R.id.four);
        batteryLight5 = (ImageView) findViewById(R.id.five);
        batteryLight6 = (ImageView) findViewById(R.id.six);
        batteryLight7 = (ImageView) findViewById(R.id.seven);
        batteryLight8 = (ImageView) findViewById(R.id.eight);
        batteryLight9 = (ImageView) findViewById(R.id.nine);
        batteryLight10 = (ImageView) findViewById(R.id.ten);
        nextWord = (ImageView) findViewById(R.id.next);
        nextWord.setOnClickListener(this);
        mHome = (ImageView) findViewById(R.id.home);
        mHome.setOnClickListener(this);

    }

    private void setDisplayVisible() {
        // charArray is null until a word has been set, and then no slot is shown.
        if (charArray != null) {
            // Cases fall through: one letter slot is shown per character of the word
            switch (charArray.length) {
                // Example: a four-letter word enters at case 4 and falls through to show space4,
                // space3, space2 and space1.
                case 10:
                    findViewById(R.id.space10).setVisibility(View.VISIBLE);
                case 9:
                    findViewById(R.id.space9).setVisibility(View.VISIBLE);
                case 8:
                    findViewById(R.id.space8).setVisibility(View.VISIBLE);
                case 7:
                    findViewById(R.id.space7).setVisibility(View.VISIBLE);
                case 6:
                    findViewById(R.id.space6).setVisibility(View.VISIBLE);
                case 5:
                    findViewById(R.id.space5).setVisibility(View.VISIBLE);
                case 4:
                    findViewById(R.id.space4).setVisibility(View.VISIBLE);
                case 3:
                    findViewById(R.id.space3).setVisibility(View.VISIBLE);
                case 2:
                    findViewById(R.id.space2).setVisibility(View.VISIBLE);
                case 1:
                    findViewById(R.id.space1).setVisibility(View.VISIBLE);
                    break;

                // A word of 0 or more than ten characters matches no case, so no slot is shown.
                default:
                    break;
            }
        }
    }

    /**
     * Hides every slot and letter cell so that slots from a longer previous word do not stay
     * visible.
     */
    private void setDisplayInvisible() {
        findViewById(R.id.space1).setVisibility(View.INVISIBLE);
        findViewById(R.id.space2).setVisibility(View.INVISIBLE);
        findViewById(R.id.space3).setVisibility(View.INVISIBLE);
        findViewById(R.id.space4).setVisibility(View.INVISIBLE);
        findViewById(R.id.space5).setVisibility(View.INVISIBLE);
        findViewById(R.id.space6).setVisibility(View.INVISIBLE);
        findViewById(R.id.space7).setVisibility(View.INVISIBLE);
        findViewById(R.id.space8).setVisibility(View.INVISIBLE);
        findViewById(R.id.space9).setVisibility(View.INVISIBLE);
        findViewById(R.id.space10).setVisibility(View.INVISIBLE);
        rep1.setVisibility(View.INVISIBLE);
        rep2.setVisibility(View.INVISIBLE);
        rep3.setVisibility(View.INVISIBLE);
        rep4.setVisibility(View.INVISIBLE);
        rep5.setVisibility(View.INVISIBLE);
        rep6.setVisibility(View.INVISIBLE);
        rep7.setVisibility(View.INVISIBLE);
        rep8.setVisibility(View.INVISIBLE);
        rep9.setVisibility(View.INVISIBLE);
        rep10.setVisibility(View.INVISIBLE);

    }

    /**
     * Sets the visibility of a view and all of its descendants.
     */
    private void visibilityView(View view, int visibility) {

        // Walks the whole subtree, so showing the keyboard also shows again every letter key that
        // a tap hid.
        view.setVisibility(visibility);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibilityView(group.getChildAt(i), visibility);
            }
        }
    }

    /**
     * Enables or disables a view and all of its descendants.
     */
    private void enableDisableView(View view, boolean enabled) {
        // Walks the whole subtree, so disabling the keyboard container disables every letter key
        // inside it.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Try again popup
     */
    private void tryAgainPopup() {
        // A dialog with the full-height style showing the try-again layout.
        final Dialog dialog = new Dialog(this, R.style.fullHeightDialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View backView = LayoutInflater.from(this).inflate(R.layout.tryagain_popup, null);
        dialog.setContentView(backView);
        // Back cannot cancel it, so it closes only through the try-again button.
        dialog.setCancelable(false);
        dialog.show();
        ImageView btn_try = (ImageView) backView.findViewById(R.id.tryagain);

        btn_try.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replays the same word with counters, slots and keyboard reset. The battery
                // lights hidden in the last round show again with relMain.
                resetView();
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a clip still playing when the screen leaves the foreground; the next playSound
        // resets the player anyway.
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player, and no sound can play after this.
        mp.release();
    }

    private void resetView() {
        // Shows again the battery lights and robot body pieces that the last round hid.
        visibilityView(findViewById(R.id.relMain), View.VISIBLE);
        // Shows the keyboard and every key hidden by taps, then re-enables it after a lost round.
        visibilityView(findViewById(R.id.mainKeyLin), View.VISIBLE);
        enableDisableView(findViewById(R.id.mainKeyLin), true);
        // Hide all, then show per length, so the slot count matches the new word and the cells are
        // empty.
        setDisplayInvisible();
        setDisplayVisible();

        wrongCount = 0;
        correctCount = 0;
        // -1 makes the first correct letter use robot image and body piece 0.
        roboCount = -1;
        ImageView roboimg = (ImageView) findViewById(R.id.roboimg);
        roboimg.setImageResource(R.drawable.mys_wrd_robo_blank);
        final ImageView roboDance = (ImageView) findViewById(R.id.roboanim);
        // A resource id of 0 removes the background left by the dance animation.
        roboDance.setBackgroundResource(0);
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == 103) {
            // Only the first cached row for the edition is used; its clue and word become the
            // current word.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A cached word is not added to mMysteryWordList or clueList, so those track only
                // words fetched in this session.
                mysteryWord.setClue(cursor.getString(cursor
                        .getColumnIndex("Mystery_Clue")));
                mysteryWord.setWord(cursor.getString(cursor
                        .getColumnIndex("Mystery_Word")));
                setData();
                // Cleared only after setData so Next stays blocked until the cached word is on
                // screen.
                isFetchingData = false;
            } else {
                // With no cached row, connectivity is checked again: a fetch starts if the network
                // is back, otherwise the alert shows and Next is unblocked.
                if (Utils.isConnectingToInternet(this)) {
                    new AsyncTaskRunner().execute();
                } else {
                    isFetchingData = false;
                    alert();
                }
            }
            // The cursor is closed here on both branches once its values are read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Connection-error dialog; both buttons only close it, and no fetch is started from it.
     */
    private void alert() {
        new AlertDialog.Builder(this)
                .setTitle("Erreur de connexion")
                .setMessage(
                        "Le Progr\u00e8s des Enfants ne peut pas se connecter au serveur. Veux-tu r\u00e9essayer ?")
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    /**
     * Fetches one word on a background thread, stores it through insertMysteryInDB, then on the UI
     * thread either shows it, fetches again for a repeated clue, or reports an error.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp;
        /**
         * 0 means no exception, 1 a response parse failure, 2 an I/O failure; onPostExecute picks
         * its alert from this code.
         */
        int exception = 0;
        APIExecutor apiExecutor;
        MysteryWordResponse gameRes;

        @Override
        protected String doInBackground(String... params) {

            // Created here and released in onPostExecute, which relies on this assignment.
            apiExecutor = new APIExecutor(MystoryWordActivity.this);
            Map<String, String> param = new LinkedHashMap<String, String>();
            // The map keeps insertion order, so the device parameter is always first and the
            // edition, when present, second.
            param.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
            try {
                // A position of 0 asks for the current word without an edition; any other position
                // asks for the word of mEdition.
                if (mPostion == 0) {
                    gameRes = (MysteryWordResponse) apiExecutor
                            .executeAndGet(APIConstants.NewsApiTypes.CURRENT_MYSTERY_WORD.url, param,
                                    new MysteryWordHandler(MystoryWordActivity.this,
                                            APIConstants.NewsApiTypes.CURRENT_MYSTERY_WORD),
                                    APIExecutor.RequestType.GET);
                } else {
                    param.put(PARAM_EDITION, "" + mEdition);
                    gameRes = (MysteryWordResponse) apiExecutor
                            .executeAndGet(APIConstants.NewsApiTypes.PAST_MYSTERY_WORD.url, param,
                                    new MysteryWordHandler(MystoryWordActivity.this,
                                            APIConstants.NewsApiTypes.PAST_MYSTERY_WORD),
                                    APIExecutor.RequestType.GET);
                }
                if (gameRes != null) {
                    // The fetched word is only stored here. mysteryWord, which the letter taps
                    // check, is replaced on the UI thread once onPostExecute keeps the word.
                    insertMysteryInDB(gameRes.getMysteryWord());

                }
            } catch (APIHandlingException e) {
                // Handler errors set code 1 and leave gameRes null, so nothing is stored and
                // onPostExecute reports a parse error.
                exception = 1;
                e.printStackTrace();
            } catch (IOException e) {
                exception = 2;
                e.printStackTrace();
            }
            return resp;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // The executor is released before the result is handled, whichever branch follows.
            apiExecutor.release();
            // Both the response and its word must be present; otherwise the error branch below
            // runs.
            if (gameRes != null && gameRes.getMysteryWord() != null) {

                // A word whose clue was already shown is not cached. Another fetch starts and
                // isFetchingData stays set until a new word arrives, or offline until the alert.
                if (clueList.size() > 0 && clueList.contains(gameRes.getMysteryWord().getClue())) {
                    if (Utils.isConnectingToInternet(MystoryWordActivity.this)) {
                        new AsyncTaskRunner().execute();
                    } else {
                        isFetchingData = false;
                        alert();
                    }
                } else {
                    // A new clue: the word becomes current, joins the list that Next cycles
                    // through once it holds five, and its clue is recorded for the repeat check.
                    isFetchingData = false;
                    mysteryWord = gameRes.getMysteryWord();
                    mMysteryWordList.add(mysteryWord);
                    clueList.add(mysteryWord.getClue());
                    setData();
                }

            } else {
                // Next is unblocked so the user can try again.
                isFetchingData = false;
                // Code 0 with no word shows no alert; only the flag is cleared.
                switch (exception) {
                    case 1:
                        ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
                        break;

                    case 2:
                        ExceptionAlert(getString(R.string.network_error),
                                getString(R.string.low_network_error));
                        break;
                }
            }

        }
    }
}
