/*
 * Drives the games hub and three of its games through Robolectric. hub() stores four editions,
 * opens Home on its fourth page and follows the games button. fromHub() then follows one hub tile
 * and builds that game screen from the same intent, so the games get the extras the hub passes.
 * Helpers read rows back from the games tables, the word slots, drawable resource ids, buzzers,
 * puzzle piece places and the sound pool, and they send clicks and drags. Offline tests insert the
 * edition's row and cut the network so the game uses that row; the others wait for the screen to
 * fill in.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.puzzle.PuzzleSelectActivity;
import com.prirovo.leprogres.utils.SoundManager;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The games hub as Home opens it, the mystery word, "on this date" and the puzzle. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest extends HostTest {

    /**
     * Application context used for the content resolver, the network shadow and the sound manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sound is switched on before each test, so the music and sound-pool checks can see playback
     * start.
     */
    @Before
    public void soundOn() {
        PrefrenceUtils.setSoundOn(true);
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, so timed steps such as
     * buttons being enabled again can be checked.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clearing the active network info makes the app see no connection.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Kept so a test can take the hub through pause, stop and destroy.
     */
    private ActivityController<GameActivity> hubScreen;

    /** The hub as Home's games button opens it on the fourth page: the past edition of index 2. */
    private GameActivity hub() throws InterruptedException {
        // Indexes -1 to 2 get ids 129 minus the index, Edition 130 down to Edition 127, so index
        // 2, the fourth page, is Edition 127, the id the later checks use.
        for (int index = -1; index <= 2; index++) {
            ContentValues edition = new ContentValues();
            edition.put("_id", "Edition " + (129 - index));
            edition.put("index_pos", index);
            app.getContentResolver().insert(NewsOMeticContract.Editions.CONTENT_URI, edition);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // The pager's pages come from the stored editions, so the test waits for all four before
        // moving to item 3.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        home.findViewById(R.id.games).performClick();
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), hub.getComponent().getClassName());
        hubScreen = Robolectric.buildActivity(GameActivity.class, hub).setup();
        return hubScreen.get();
    }

    /** The game screen a hub tile opens. */
    private <T extends Activity> T fromHub(Class<T> game, int tile) throws InterruptedException {
        // Opens the hub, clicks the tile and checks that it started the expected screen before
        // building that screen from the same intent.
        GameActivity games = hub();
        games.findViewById(tile).performClick();
        Intent started = shadowOf(games).getNextStartedActivity();
        assertEquals(game.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(game, started).setup().get();
    }

    @Test
    public void hubTilesOpenTheGamesForTheEditionAndBackCloses() throws Exception {
        GameActivity games = hub();
        int[] tiles = {R.id.puzzle_image, R.id.mystery_image, R.id.dategame_image};
        Class<?>[] screens = {PuzzleSelectActivity.class, MystoryWordActivity.class, OnThisDateActivity.class};
        // Every tile passes edition 2; the word and date tiles also pass Edition 127 and pos 3,
        // while the puzzle gets no edition id and pos reads 0.
        for (int i = 0; i < 3; i++) {
            games.findViewById(tiles[i]).performClick();
            Intent game = shadowOf(games).getNextStartedActivity();
            assertEquals(screens[i].getName(), game.getComponent().getClassName());
            assertEquals(2, game.getIntExtra("edition", -1));
            assertEquals(i == 0 ? null : "Edition 127", game.getStringExtra("edition_id"));
            assertEquals(i == 0 ? 0 : 3, game.getIntExtra("pos", 0));
        }
        // The hub's player is private and read by reflection; its music has started on opening and
        // reaches END once the hub is destroyed.
        Field player = GameActivity.class.getDeclaredField("mp");
        player.setAccessible(true);
        ShadowMediaPlayer music = shadowOf((MediaPlayer) player.get(games));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        games.findViewById(R.id.back).performClick();
        assertTrue(games.isFinishing());
        hubScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
    }

    /** What the edition's row in a games table holds (one row per edition). */
    private String stored(Uri table, String column) {
        // Looks up Edition 127 and returns the column only when exactly one row matches, otherwise
        // null, so a duplicated row fails the check.
        try (Cursor c = app.getContentResolver().query(table, null, "Edition_Id=?",
                new String[] {"Edition 127"}, null)) {
            return c.moveToFirst() && c.getCount() == 1 ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    @Test
    public void mysteryWordShowsTheEditionsWordKeepsItAndNextBringsAnother() throws Exception {
        MystoryWordActivity mw = fromHub(MystoryWordActivity.class, R.id.mystery_image);
        TextView clue = mw.findViewById(R.id.clueTxt);
        // The clue arrives asynchronously; once shown, it must equal the stored clue, and the
        // slots show one _ per letter of the stored word.
        waitFor(() -> clue.length() > 0);
        String first = clue.getText().toString();
        assertEquals(first, stored(NewsOMeticContract.MysteryWords.CONTENT_URI, "Mystery_Clue"));
        String word = stored(NewsOMeticContract.MysteryWords.CONTENT_URI, "Mystery_Word");
        assertEquals(word.replaceAll(".", "_"), slots(mw));

        // Next must bring a different clue, and the edition's single row must now hold that clue.
        mw.findViewById(R.id.next).performClick();
        waitFor(() -> !clue.getText().toString().equals(first));
        assertEquals(clue.getText().toString(), stored(NewsOMeticContract.MysteryWords.CONTENT_URI, "Mystery_Clue"));
    }

    @Test
    public void onThisDateShowsTheEditionsDayQuestionAndYears() throws Exception {
        OnThisDateActivity otd = fromHub(OnThisDateActivity.class, R.id.dategame_image);
        TextView question = otd.findViewById(R.id.ques_text);
        // Question, day digits and month come from the edition's data; buzzerFor fails the test
        // unless all three years are offered.
        waitFor(() -> question.length() > 0);
        assertEquals("En quelle année le calendrier que nous utilisons a-t-il été créé ?", question.getText().toString());
        assertEquals(R.drawable.num_2, res(otd.findViewById(R.id.date1)));
        assertEquals(R.drawable.num_4, res(otd.findViewById(R.id.date2)));
        assertEquals(R.drawable.feb, res(otd.findViewById(R.id.month)));
        assertEquals(View.VISIBLE, otd.findViewById(R.id.leImageView).getVisibility());
        buzzerFor(otd, "1582");
        buzzerFor(otd, "1492");
        buzzerFor(otd, "1648");
        // The picture loads later; the stored month is the French month name.
        waitFor(() -> ((ImageView) otd.findViewById(R.id.ques_image)).getDrawable() != null);
        assertEquals("Février", stored(NewsOMeticContract.TimeLines.CONTENT_URI, "TimeLine_Month"));
    }

    @Test
    public void puzzleKeepsTheEditionsTwoPicturesAndCutsThePickedOne() throws Exception {
        // The shared sound manager is cleaned up before the puzzle opens, as in the other puzzle
        // test, before its pool is checked.
        SoundManager.getInstance(app).cleanup();
        PuzzleSelectActivity puzzle = fromHub(PuzzleSelectActivity.class, R.id.puzzle_image);
        // Both picture addresses land in preferences; the second is awaited, then the first is
        // compared.
        waitFor(() -> PrefrenceUtils.getPuzzleImage2() != null);
        assertEquals("http://cache.content-service.example/dynamicv2/content/une2.png", PrefrenceUtils.getPuzzleImage1());
        waitFor(() -> ((ImageView) puzzle.findViewById(R.id.puzzle_image2)).getDrawable() != null);

        // Picking a picture cuts it into nine pieces on the board, hides the choice and plays the
        // shake sound.
        puzzle.findViewById(R.id.puzzle_image2).performClick();
        GridLayout board = puzzle.findViewById(R.id.puzzle_board);
        waitFor(() -> board.getChildCount() == 9);
        assertEquals(View.GONE, puzzle.findViewById(R.id.puzzle_choice).getVisibility());
        assertTrue(sounds().wasResourcePlayed(R.raw.puzzle_shake));
    }

    /**
     * The resource id the view's drawable was created from, so images are compared by resource.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Stores a row for Edition 127 with a fixed clue and the given word, cuts the network and
     * opens the game, then waits for that clue, so the stored row is the one in use.
     */
    private MystoryWordActivity offlineWord(String word) throws InterruptedException {
        ContentValues row = new ContentValues();
        row.put("Edition_Id", "Edition 127");
        row.put("Mystery_Clue", "Il a des roues");
        row.put("Mystery_Word", word);
        app.getContentResolver().insert(NewsOMeticContract.MysteryWords.CONTENT_URI, row);
        offline();
        MystoryWordActivity mw = fromHub(MystoryWordActivity.class, R.id.mystery_image);
        waitFor(() -> "Il a des roues".equals(((TextView) mw.findViewById(R.id.clueTxt)).getText().toString()));
        return mw;
    }

    /**
     * Resolves a view id from its name, so the numbered slot views can be walked in a loop.
     */
    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** The word's slots: found letters, and _ for the others. */
    private static String slots(Activity a) {
        // Walks slots 1 to 10 and stops at the first space that is not visible; a slot gives its
        // letter when its rep view is visible, else _. For ROBOT with O found this gives _O_O_.
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            if (a.findViewById(id(a, "space" + i)).getVisibility() != View.VISIBLE) break;
            TextView rep = a.findViewById(id(a, "rep" + i));
            s.append(rep.getVisibility() == View.VISIBLE ? rep.getText() : "_");
        }
        return s.toString();
    }

    private static void type(Activity a, int... keys) {
        for (int k : keys) a.findViewById(k).performClick();
    }

    @Test
    public void mysteryWordRightLetterFillsItsSlotsAndWrongOneTurnsOffALight() throws Exception {
        MystoryWordActivity mw = offlineWord("ROBOT");
        assertEquals("_____", slots(mw));

        // A right letter fills every slot holding it, hides its key and changes the robot image,
        // and the first light stays on.
        type(mw, R.id.alpha_o);
        assertEquals("_O_O_", slots(mw));
        assertEquals(R.drawable.mys_wrd_robo_fill_a, res(mw.findViewById(R.id.roboimg)));
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.body).getVisibility());
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.alpha_o).getVisibility());
        assertEquals(View.VISIBLE, mw.findViewById(R.id.one).getVisibility());

        // A wrong letter leaves the slots unchanged and turns off light one, leaving light two on.
        type(mw, R.id.alpha_z);
        assertEquals("_O_O_", slots(mw));
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.one).getVisibility());
        assertEquals(View.VISIBLE, mw.findViewById(R.id.two).getVisibility());
    }

    @Test
    public void mysteryWordOpenedOfflineWithoutAStoredWordFetchesOneOnNextOnceOnline() throws Exception {
        // Keeps the online network info so it can be restored after the offline start.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        offline();
        MystoryWordActivity mw = fromHub(MystoryWordActivity.class, R.id.mystery_image);
        // Offline with no stored word, the game shows an alert whose message says it cannot
        // connect.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().contains("ne peut pas se connecter"));
        // With the network back, next fetches a word and shows its clue.
        shadowOf(network).setActiveNetworkInfo(online);
        mw.findViewById(R.id.next).performClick();
        waitFor(() -> ((TextView) mw.findViewById(R.id.clueTxt)).length() > 0);
    }

    @Test
    public void mysteryWordOfElevenDifferentLettersCanBeWon() throws Exception {
        // Eleven different letters are more than the ten slots slots() walks, so the win is
        // checked by the running dance and the hidden keyboard.
        MystoryWordActivity mw = offlineWord("IMPORTANCES");
        type(mw, R.id.alpha_i, R.id.alpha_m, R.id.alpha_p, R.id.alpha_o, R.id.alpha_r, R.id.alpha_t,
                R.id.alpha_a, R.id.alpha_n, R.id.alpha_c, R.id.alpha_e, R.id.alpha_s);
        assertTrue(((AnimationDrawable) mw.findViewById(R.id.roboanim).getBackground()).isRunning());
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.mainKeyLin).getVisibility());
    }

    @Test
    public void mysteryWordWonDancesAndTenWrongLettersOfferTheSameWordAgain() throws Exception {
        MystoryWordActivity mw = offlineWord("ROBOT");
        // Four keys complete ROBOT, since O fills both its slots; the win starts the dance and
        // hides the keyboard, and 1900 ms later the dance has stopped.
        type(mw, R.id.alpha_r, R.id.alpha_o, R.id.alpha_b, R.id.alpha_t);
        assertEquals("ROBOT", slots(mw));
        AnimationDrawable dance = (AnimationDrawable) mw.findViewById(R.id.roboanim).getBackground();
        assertTrue(dance.isRunning());
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.mainKeyLin).getVisibility());
        idleFor(1900);
        assertFalse(dance.isRunning());

        // The same stored word again: after nine wrong letters K is still enabled; the tenth
        // disables the other keys, turns off the last light and shows a popup.
        mw = offlineWord("ROBOT");
        type(mw, R.id.alpha_a, R.id.alpha_c, R.id.alpha_d, R.id.alpha_e, R.id.alpha_f,
                R.id.alpha_g, R.id.alpha_h, R.id.alpha_i, R.id.alpha_j);
        assertTrue(mw.findViewById(R.id.alpha_k).isEnabled());
        type(mw, R.id.alpha_k);
        assertFalse(mw.findViewById(R.id.alpha_l).isEnabled());
        assertEquals(View.INVISIBLE, mw.findViewById(R.id.ten).getVisibility());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        // Try again closes the popup and resets slots, keys and lights for the same word.
        popup.findViewById(R.id.tryagain).performClick();
        assertFalse(popup.isShowing());
        assertEquals("_____", slots(mw));
        assertTrue(mw.findViewById(R.id.alpha_a).isEnabled());
        assertEquals(View.VISIBLE, mw.findViewById(R.id.alpha_a).getVisibility());
        assertEquals(View.VISIBLE, mw.findViewById(R.id.one).getVisibility());
    }

    private static ImageView buzzerFor(Activity a, String year) {
        // Returns the buzzer paired with the answer whose text is the given year, or fails the
        // test when no answer shows it.
        int[][] pairs = {{R.id.ans1, R.id.buzz1}, {R.id.ans2, R.id.buzz2}, {R.id.ans3, R.id.buzz3}};
        for (int[] p : pairs) {
            if (year.equals(((TextView) a.findViewById(p[0])).getText().toString())) return a.findViewById(p[1]);
        }
        throw new AssertionError(year + " not offered");
    }

    @Test
    public void onThisDateWrongYearUnlocksAfterItsSoundAndRightYearShowsInDigits() throws Exception {
        // A full timeline row for Edition 127 is stored before going offline, so the game shows
        // this row: day 21 as digits 2 and 1, and July.
        ContentValues row = new ContentValues();
        row.put("Edition_Id", "Edition 127");
        row.put("TimeLine_Text", "Premiers pas sur la Lune");
        row.put("TimeLine_Day", "21");
        row.put("TimeLine_Month", "Juillet");
        row.put("TimeLine_Year", "1969");
        row.put("TimeLine_Year1", "1972");
        row.put("TimeLine_Year2", "1958");
        row.put("TimeLine_Image_Url", "lune.png");
        app.getContentResolver().insert(NewsOMeticContract.TimeLines.CONTENT_URI, row);
        offline();
        OnThisDateActivity otd = fromHub(OnThisDateActivity.class, R.id.dategame_image);
        waitFor(() -> ((TextView) otd.findViewById(R.id.ques_text)).length() > 0);
        assertEquals(R.drawable.num_2, res(otd.findViewById(R.id.date1)));
        assertEquals(R.drawable.num_1, res(otd.findViewById(R.id.date2)));
        assertEquals(R.drawable.jul, res(otd.findViewById(R.id.month)));

        // A wrong buzzer shows the wrong image and a toast and disables itself and back; 400 ms
        // later both are enabled again and the buzzer is neutral.
        ImageView wrong = buzzerFor(otd, "1972");
        wrong.performClick();
        assertEquals(R.drawable.btn_down_wrong, res(wrong));
        assertEquals("Oops essaie encore", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isEnabled() || otd.findViewById(R.id.back).isEnabled());
        idleFor(400);
        assertTrue(wrong.isEnabled() && otd.findViewById(R.id.back).isEnabled());
        assertEquals(R.drawable.btn_neutral_selector, res(wrong));

        // The right year shows as four digit images, 1, 9, 6, 9, and a second later neither buzzer
        // is enabled.
        ImageView right = buzzerFor(otd, "1969");
        right.performClick();
        assertEquals(R.drawable.btn_down_correct, res(right));
        int[] year = {R.id.year1, R.id.year2, R.id.year3, R.id.year4};
        int[] digits = {R.drawable.num_1, R.drawable.num_9, R.drawable.num_6, R.drawable.num_9};
        for (int i = 0; i < 4; i++) assertEquals(digits[i], res(otd.findViewById(year[i])));
        idleFor(1000);
        assertFalse(right.isEnabled() || wrong.isEnabled());
    }

    /**
     * Reads the piece's private part field, the place index the code compares with the piece's
     * board position.
     */
    private static int part(View piece) throws ReflectiveOperationException {
        Field part = piece.getClass().getDeclaredField("part");
        part.setAccessible(true);
        return part.getInt(piece);
    }

    /** Drags a piece with the finger and lets go over the other one. */
    private static void drag(View piece, View onto) {
        // Events use screen positions 5 px inside each view's top-left corner: down on the piece,
        // then move and up over the target, all dispatched to the dragged piece.
        int[] from = new int[2], to = new int[2];
        piece.getLocationOnScreen(from);
        onto.getLocationOnScreen(to);
        int[][] moves = {{MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5},
                {MotionEvent.ACTION_MOVE, to[0] + 5, to[1] + 5}, {MotionEvent.ACTION_UP, to[0] + 5, to[1] + 5}};
        for (int[] m : moves) {
            piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], m[2], 0));
        }
    }

    /**
     * Reads the sound manager's private pool by reflection, so a test can ask which sounds were
     * played.
     */
    private ShadowSoundPool sounds() throws ReflectiveOperationException {
        Field pool = SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(SoundManager.getInstance(app)));
    }

    @Test
    public void puzzleIsCompleteOnlyWhenEveryPieceIsInItsPlace() throws Exception {
        SoundManager.getInstance(app).cleanup();
        // Stores the first picture's address and goes offline, so the puzzle uses the stored
        // picture.
        PrefrenceUtils.savePuzzleImage1("http://cache.content-service.example/dynamicv2/content/une1.png");
        offline();
        PuzzleSelectActivity puzzle = fromHub(PuzzleSelectActivity.class, R.id.puzzle_image);
        puzzle.findViewById(R.id.puzzle_image1).performClick();
        GridLayout board = puzzle.findViewById(R.id.puzzle_board);
        waitFor(() -> board.getChildCount() == 9);
        ShadowSoundPool sounds = sounds();

        // For each place in turn, later places are scanned for the piece whose part is that place
        // and it is dragged there; the inner loop ends only once the right piece sits at place,
        // and the complete sound must not play before the last move.
        for (int place = 0; place < 9; place++) {
            for (int at = place + 1; part(board.getChildAt(place)) != place; at++) {
                if (part(board.getChildAt(at)) == place) {
                    assertFalse(sounds.wasResourcePlayed(R.raw.puzzle_complete));
                    drag(board.getChildAt(at), board.getChildAt(place));
                }
            }
        }
        // After the last placement the complete sound has played, and a further drag leaves piece
        // 0 where it is.
        assertTrue(sounds.wasResourcePlayed(R.raw.puzzle_complete));
        drag(board.getChildAt(0), board.getChildAt(1));
        assertEquals(0, part(board.getChildAt(0)));
    }
}
