/*
 * Drives the article reader under Robolectric. Each test syncs content into the provider, builds
 * Home, taps a region of the first cover and builds DetailActivity from the intent Home started,
 * then checks the pages, toolbar, overlays and the screens the reader starts. The helpers share
 * state through fields: tap holds Home's intent, readerScreen the reader's controller, opened
 * every controller for teardown, and broken the server that makes requests fail. holdRequests
 * installs a default ProxySelector that blocks matching requests on a latch, so a test can turn
 * the screen while a request is in flight. Results that arrive off the main thread are awaited
 * with waitFor from HostTest.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirovo.leprogres.dialogs.QuestionDialogFragment;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.ui.FactFragment;
import com.prirovo.leprogres.ui.QuestionFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SyncUtils;
import com.prirovo.leprogres.views.EditionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The article reader as Home's tap opens it, with the content server answering. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends HostTest {

    /**
     * The application context, used for the content resolver, strings and resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by a test, in the order built; close() runs each one down after the
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The intent Home started on the last tap, so tests can read its extras such as edition_id,
     * article_index and edition_date_text.
     */
    private Intent tap;
    /**
     * The reader's controller, kept so tests can recreate it or pause and resume it.
     */
    private ActivityController<DetailActivity> readerScreen;
    /**
     * A loopback server that closes each connection unanswered; it is set only when holdRequests
     * is asked to fail, and it is closed after each test.
     */
    private ServerSocket broken;

    /**
     * Each test starts with no login token, the Spanish setting off, user id "1", no saved profile
     * and an edition count of zero; tests that need a login set the token themselves.
     */
    @Before
    public void reader() {
        PrefrenceUtils.saveLoginToken(null);
        PrefrenceUtils.setSpanish(false);
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveUserInfo(null, 0);
        PrefrenceUtils.setEditionCount(0);
    }

    /** The screens go as on a device, so nothing of theirs reaches the next test. */
    @After
    public void close() {
        // Pause, stop and destroy, in that order, as a device would, so activities do not stay
        // alive across tests.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Closing the server makes its accepting thread's accept throw, which ends that thread's loop.
     */
    @After
    public void closeBroken() throws IOException {
        if (broken != null) {
            broken.close();
        }
    }

    /** Syncs, taps region (article) 0..4 of the current edition's cover on Home and opens the reader. */
    private DetailActivity openFromHome(int region) throws Exception {
        // Waits until the page shows its title and the fragment's text equals the stored
        // Article_Text, so every test begins on a fully loaded page.
        DetailActivity reader = tapOnHome(region);
        waitFor(() -> loaded(reader) && page(reader).getArticle().articleText.equals(row(reader, "Article_Text")));
        return reader;
    }

    /**
     * Creates the sync account and requests a refresh, then runs the requested sync at once, so
     * the editions are in the provider before any screen is built.
     */
    private void sync() throws Exception {
        SyncUtils.CreateSyncAccount(app);
        SyncUtils.TriggerRefresh();
        PlatformSync.runRequestedSync();
    }

    private DetailActivity tapOnHome(int region) throws Exception {
        sync();
        // setup() takes Home through create, start and resume.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(homeScreen);
        HomeActivity home = homeScreen.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        EditionView cover = (EditionView) pager.getChildAt(0).findViewById(R.id.edition_view);
        // The tap point is scaled to the cover's size, so the tap waits until the cover has its
        // image.
        waitFor(() -> cover.mImageView.getDrawable() != null);
        // Region centres in a 640 by 960 frame: one upper centre, then a two by two grid below it.
        float[][] centre = {{320, 330}, {163, 580}, {486, 580}, {163, 772}, {486, 772}};
        // Scales the centre to the view, for example region 2 on a 320 by 480 cover: x =
        // 486*320/640 = 243 and y = 580*480/960 = 290.
        float x = centre[region][0] * cover.getWidth() / 640, y = centre[region][1] * cover.getHeight() / 960;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, so the cover sees a tap and not a drag.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric records the start instead of launching the reader, so the reader is built
        // from the recorded intent with the same extras.
        tap = shadowOf(home).getNextStartedActivity();
        readerScreen = Robolectric.buildActivity(DetailActivity.class, tap).setup();
        opened.add(readerScreen);
        return readerScreen.get();
    }

    /**
     * The app's requests whose path holds {@code path} wait until the returned latch opens, then go
     * on, or with {@code fail} meet a connection that closes unanswered.
     */
    private CountDownLatch holdRequests(String path, boolean fail, AtomicInteger held) throws IOException {
        // One count opens the gate for every held request at once.
        CountDownLatch release = new CountDownLatch(1);
        if (fail) {
            // Port 0 picks any free port, and binding to loopback keeps the server local.
            broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            new Thread(() -> {
                try {
                    // Accepts and closes straight away, with no reply, until broken is closed.
                    while (true) {
                        broken.accept().close();
                    }
                } catch (IOException closed) {
                }
            }).start();
        }
        // Replaces the JVM-wide default. Connections that consult it call select on their own
        // thread, so the wait blocks the request and not the test.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The count goes up before the wait, so a test waiting for held > 0 knows that a
                // request is parked here.
                if (uri.getPath() != null && uri.getPath().contains(path)) {
                    held.incrementAndGet();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and lets the request go on.
                        Thread.currentThread().interrupt();
                    }
                    if (fail) {
                        // Sends the request through the broken server as an HTTP proxy: the
                        // connection opens and then closes with no response, so the request fails.
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, broken.getLocalSocketAddress()));
                    }
                }
                // Unmatched requests, and released ones when fail is false, go direct.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            // Left empty so that a failure does not change what select returns.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return release;
    }

    /** Cursors opened in {@code method} and not closed (a device's CloseGuard reports them). */
    private static long openCursorsFrom(String method) {
        // Counts the CloseGuard reports whose stack holds a frame with that method name, in any
        // class.
        return ShadowCloseGuard.getErrors().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getMethodName().equals(method))).count();
    }

    /**
     * The pager's fragment adapter tags each page as android:switcher:<pager id>:<position>. This
     * returns the current page, or null before the pager has made it.
     */
    private static DetailFragment page(DetailActivity reader) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.detail_viewpager);
        return (DetailFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    private static String shown(DetailActivity reader) {
        ShadowWebView.LoadDataWithBaseURL data =
                shadowOf((WebView) page(reader).getView().findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL();
        // Gives an empty string before anything is loaded, so the callers' contains checks return
        // false instead of throwing.
        return data == null || data.data == null ? "" : data.data;
    }

    /**
     * A page counts as loaded once its article has a title and text and the web view's last
     * content contains that title.
     */
    private static boolean loaded(DetailActivity reader) {
        return page(reader) != null && page(reader).getArticle().titre1 != null
                && page(reader).getArticle().articleText != null && shown(reader).contains(page(reader).getArticle().titre1);
    }

    /**
     * Reads one column of the visible article's row, matched by edition id and article id; it
     * returns null when no row matches.
     */
    private String row(DetailActivity reader, String column) {
        try (Cursor c = app.getContentResolver().query(NewsOMeticContract.Articles.CONTENT_URI, new String[] {column},
                "Edition_Id=? AND _id=?", new String[] {page(reader).getArticle().editionId, "" + page(reader).getArticle().articleId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The resource a view's background was created from; the toolbar shows each button's state by
     * a selector, disable or pause drawable.
     */
    private static int background(DetailActivity reader, int id) {
        return shadowOf(reader.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(DetailActivity reader, int id) {
        reader.findViewById(id).performClick();
        // Running the main looper lets any work the click posted finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertMessage() {
        // The message of the most recent alert, which throws if no alert was ever shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void swipeTo(DetailActivity reader, int item) throws Exception {
        ((ViewPager) reader.findViewById(R.id.detail_viewpager)).setCurrentItem(item);
        // After a page change, waits for the new page to finish loading.
        waitFor(() -> loaded(reader));
    }

    @Test
    public void homeTapOpensTheArticleAndTheFivePagesWrapAround() throws Exception {
        // Article 3 is stored with its text but no title yet: the page opens all the same.
        sync();
        // Gives article 3 a text with no title in it before the reader opens.
        ContentValues text = new ContentValues();
        text.put("Article_Text", "<html><body><p>Un texte sans titre.</p></body></html>");
        app.getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, text, "_id=3", null);
        DetailActivity reader = openFromHome(2);
        String edition = tap.getStringExtra("edition_id");
        // Region 2 comes through as article_index 2, and -1 for edition_index marks the current
        // edition.
        assertEquals(2, tap.getIntExtra("article_index", -9));
        assertEquals(-1, tap.getIntExtra("edition_index", -9));
        assertTrue(edition.startsWith("Edition "));
        assertNotNull(tap.getStringExtra("edition_date_text"));
        assertEquals(3, page(reader).getArticle().articleId);
        // The title is drawn in the bold block of the page template.
        assertTrue(shown(reader).contains("font-weight: bold;margin-top:5px;\">" + page(reader).getArticle().titre1));
        assertTrue(shown(reader).contains("<p>"));
        // The current edition is marked read, reported, and the count of read editions kept.
        waitFor(() -> PrefrenceUtils.gettEditionCount() >= 1);
        // The EditionRead row is keyed by the edition id from the tap.
        try (Cursor c = app.getContentResolver().query(NewsOMeticContract.EditionRead.CONTENT_URI, new String[] {"read_flag"},
                "_id=?", new String[] {edition}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        // Items 1 to 5 hold articles 1 to 5. Moving to 6 lands on 1 and moving to 0 lands on 5, so
        // a swipe past either end wraps.
        ViewPager pager = (ViewPager) reader.findViewById(R.id.detail_viewpager);
        swipeTo(reader, 6);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, page(reader).getArticle().articleId);
        swipeTo(reader, 0);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(5, page(reader).getArticle().articleId);
    }

    @Test
    public void toolbarFollowsTheVisibleArticlesFields() throws Exception {
        // Article 1 has a translation, sound and photos but no video; article 2 only a video.
        DetailActivity reader = openFromHome(0);
        // Three toolbar pages: previous is off on the first, next on the last.
        assertFalse(reader.findViewById(R.id.btn_previous).isEnabled());
        // Two presses reach the toolbar's third and last page.
        click(reader, R.id.btn_next);
        click(reader, R.id.btn_next);
        assertFalse(reader.findViewById(R.id.btn_next).isEnabled());
        assertTrue(reader.findViewById(R.id.btn_previous).isEnabled());
        // Article 1: save, language, slideshow and read-aloud are on, and video is off.
        assertEquals(R.drawable.btn_save_selector, background(reader, R.id.btn_save));
        assertEquals(R.drawable.btn_english_selector, background(reader, R.id.btn_spanish));
        assertEquals(R.drawable.btn_video_disable, background(reader, R.id.btn_video));
        assertEquals(R.drawable.btn_slideshow_selector, background(reader, R.id.btn_slide_show));
        assertEquals(R.drawable.btn_readme_selector, background(reader, R.id.btn_readto_me));
        // Item 2 is article 2, which has only a video, so the toolbar flips.
        swipeTo(reader, 2);
        assertEquals(R.drawable.btn_english_disable, background(reader, R.id.btn_spanish));
        assertEquals(R.drawable.btn_video_selector, background(reader, R.id.btn_video));
        assertEquals(R.drawable.btn_slide_show_disable, background(reader, R.id.btn_slide_show));
        assertEquals(R.drawable.btn_read_me_disable, background(reader, R.id.btn_readto_me));
        // What is missing says so.
        click(reader, R.id.btn_spanish);
        assertEquals(app.getString(R.string.sapnish_pop_text), alertMessage());
        click(reader, R.id.btn_readto_me);
        assertEquals(app.getString(R.string.read_pop_text), alertMessage());
        // Building the toolbar closes every cursor it opens.
        assertEquals(0, openCursorsFrom("setArticleDetailControls"));
    }

    @Test
    public void languageButtonSwitchesToTheTranslationAndBack() throws Exception {
        DetailActivity reader = openFromHome(0);
        // Waits until the translation is stored before switching to it.
        waitFor(() -> row(reader, "spanish_text") != null);
        String french = shown(reader);
        click(reader, R.id.btn_spanish);
        waitFor(() -> !shown(reader).equals(french));
        // The label names the language the next press switches to.
        assertEquals("FRANCAIS\n", ((TextView) reader.findViewById(R.id.text_spanish)).getText().toString());
        assertTrue(shown(reader).contains("otters"));
        click(reader, R.id.btn_spanish);
        waitFor(() -> !shown(reader).contains("otters"));
        assertEquals("ENGLISH\n", ((TextView) reader.findViewById(R.id.text_spanish)).getText().toString());
    }

    @Test
    public void readAloudPlaysAndPausesTheArticlesSoundAndVideoGoesToAPlayer() throws Exception {
        // As on a device, a player called in a wrong state throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        DetailActivity reader = openFromHome(0);
        // The player is private, so the test reads it by reflection.
        Field f = DetailActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(reader);
        TextView label = (TextView) reader.findViewById(R.id.text_readto_me);
        // A sound that cannot be had is not started, and the next press tries it again.
        boolean[] reachable = {false};
        // A null MediaInfo makes preparing fail. Otherwise the sound lasts 300 ms and is ready
        // with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> reachable[0] ? new ShadowMediaPlayer.MediaInfo(300, 0) : null);
        click(reader, R.id.btn_readto_me);
        // The failed attempt puts the label back to ECOUTE.
        waitFor(() -> label.getText().toString().equals("ECOUTE\n"));
        assertFalse(player.isPlaying());
        reachable[0] = true;
        click(reader, R.id.btn_readto_me);
        // The button shows PAUSE at once, before playback has started.
        assertEquals("PAUSE\n", label.getText().toString());
        assertEquals(R.drawable.btn_read_me_pause, background(reader, R.id.btn_readto_me));
        // Playback starts only after the stream is prepared, so the test waits for it.
        waitFor(player::isPlaying);
        // The player streams the page's audio URL.
        assertEquals(DataSource.toDataSource(page(reader).getAudioUrl()), shadowOf(player).getDataSource());
        assertTrue(page(reader).getAudioUrl().endsWith("/lecture.mp3"));
        click(reader, R.id.btn_readto_me);
        assertEquals("ECOUTE\n", label.getText().toString());
        assertFalse(player.isPlaying());

        swipeTo(reader, 2);
        // Video is handed to an outside player through a VIEW intent typed video/mp4.
        click(reader, R.id.btn_video);
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertTrue(video.getDataString().endsWith(".mp4"));
    }

    @Test
    public void factOverlayOpensOverTheArticleAndClosesAndRatingMarksTheChoice() throws Exception {
        DetailActivity reader = openFromHome(0);
        // The fact overlay goes into overlays_container over the article.
        click(reader, R.id.btn_fact);
        Fragment fact = reader.getSupportFragmentManager().findFragmentById(R.id.overlays_container);
        assertTrue(fact instanceof FactFragment);
        waitFor(() -> ((TextView) fact.getView().findViewById(R.id.webview_fact)).getText().toString().contains("deux minutes"));
        // The close icon removes the overlay; idling lets that removal run.
        fact.getView().findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reader.getSupportFragmentManager().findFragmentById(R.id.overlays_container));

        click(reader, R.id.btn_rate);
        Fragment rate = reader.getSupportFragmentManager().findFragmentById(R.id.overlays_container);
        rate.getView().findViewById(R.id.btn_awesome).performClick();
        // Taken right after the press: the progress dialog that sending the rating shows.
        Dialog sending = ShadowDialog.getLatestDialog();
        waitFor(() -> !sending.isShowing());
        // Once the rating is sent, the chosen button shows as selected and the OK button becomes
        // active.
        waitFor(() -> shadowOf(rate.getView().findViewById(R.id.btn_awesome).getBackground()).getCreatedFromResId()
                == R.drawable.btn_awesome_selected);
        assertEquals(R.drawable.btn_rating_ok, shadowOf(rate.getView().findViewById(R.id.btn_ok).getBackground()).getCreatedFromResId());

        // The screen turns while a vote is sending, and the sending then fails.
        AtomicInteger held = new AtomicInteger();
        // Holds every vote.php request and makes it fail once released.
        CountDownLatch release = holdRequests("vote.php", true, held);
        rate.getView().findViewById(R.id.btn_ok).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // Recreates only after the vote has reached the selector, so the screen turns while it is
        // in flight.
        waitFor(() -> held.get() > 0);
        readerScreen.recreate();
        // Turning the screen dismisses the sending dialog.
        assertFalse(second.isShowing());
        release.countDown();
        // The task stays on the old fragment instance, so its status is read by reflection; the
        // test ends when the failed task has finished.
        Field task = rate.getClass().getDeclaredField("mRateResposeAsync");
        task.setAccessible(true);
        waitFor(() -> { try { return ((android.os.AsyncTask<?, ?, ?>) task.get(rate)).getStatus() == android.os.AsyncTask.Status.FINISHED; }
                catch (IllegalAccessException e) { return false; } });
    }

    /**
     * Counts every row in the SavedArticles table.
     */
    private int saved() {
        try (Cursor c = app.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void saveStoresTheArticleWithItsPicturesOnceAndTheLimitLeadsToTheSavedArticles() throws Exception {
        DetailActivity reader = openFromHome(1);
        // Clears the table so that the first save is the only row.
        app.getContentResolver().delete(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null);
        click(reader, R.id.btn_save);
        // The dialog shown while the article and its pictures are saved.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/Newsomatic1");
        try (Cursor c = app.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(page(reader).getArticle().titre1, c.getString(c.getColumnIndex("Titre1")));
            assertEquals(tap.getStringExtra("edition_date_text"), c.getString(c.getColumnIndex("edtiondate")));
            // Saved with questions_available "0".
            assertEquals("0", c.getString(c.getColumnIndex("questions_available")));
            // thumb_image_url is the path of a file written during the save.
            assertTrue(new File(c.getString(c.getColumnIndex("thumb_image_url"))).isFile());
            // The main picture and the author picture are saved as non-empty files under their
            // article names.
            waitFor(() -> new File(folder, page(reader).getArticle().articleImageUrl).length() > 0
                    && new File(folder, page(reader).getArticle().author_info).length() > 0);
        }
        // After the save the button shows as disabled, and a second press only shows the
        // saved_text alert without adding a row.
        assertEquals(R.drawable.btn_save_disable, background(reader, R.id.btn_save));
        click(reader, R.id.btn_save);
        assertEquals(app.getString(R.string.saved_text), alertMessage());
        assertEquals(1, saved());

        // Fifteen saved articles of any edition: no more.
        for (int i = 1; i <= 14; i++) {
            // Fourteen more rows with ids i % 5 + 1 (2, 3, 4, 5, 1, ...), each in its own edition,
            // 101 to 114; with the row above this makes 15.
            ContentValues v = new ContentValues();
            v.put("_id", i % 5 + 1);
            v.put("Edition_Id", "Edition " + (100 + i));
            v.put("Edition_Index", i);
            app.getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, v);
        }
        swipeTo(reader, 3);
        // A save at 15 rows adds nothing and shows the limit dialog.
        click(reader, R.id.btn_save);
        assertEquals(15, saved());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.save_limit_msg),
                ((TextView) limit.findViewById(R.id.saved_limit_text)).getText().toString());
        // Yes opens UserActivity on tab 3, the saved articles.
        limit.findViewById(R.id.saved_limit_yes_btn).performClick();
        Intent user = shadowOf(reader).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(3, user.getIntExtra("currentTab", 0));
    }

    @Test
    public void highlightFromThePageIsStoredForTheArticle() throws Exception {
        DetailActivity reader = openFromHome(0);
        WebView web = (WebView) page(reader).getView().findViewById(R.id.detail_webview);
        // The object the page reaches through the JavaScript name BTWebView.
        Object bridge = shadowOf(web).getJavascriptInterface("BTWebView");
        // Wraps the start of each paragraph in a yellow highlight span, as the page would.
        String html = shown(reader).replace("<p>", "<p><span style=\"background-color:#FFFF66\">") ;
        // The bridge's class cannot be named here, so its method is called by reflection.
        java.lang.reflect.Method save = bridge.getClass().getMethod("saveHighlight", String.class);
        save.setAccessible(true);
        save.invoke(bridge, html);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored article text becomes the highlighted HTML exactly as passed.
        assertEquals(html, row(reader, "Article_Text"));
    }

    @Test
    public void articleButtonsOpenTheirScreensWithTheVisibleArticle() throws Exception {
        DetailActivity reader = openFromHome(0);
        String edition = tap.getStringExtra("edition_id");
        // The slideshow gets the visible article's index and the edition.
        click(reader, R.id.btn_slide_show);
        Intent slides = shadowOf(reader).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(1, slides.getIntExtra("article_index", 0));
        assertEquals(edition, slides.getStringExtra("edition_id"));
        page(reader).getView().findViewById(R.id.map_view).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // Article 1 has a poll, article 4 none.
        waitFor(() -> page(reader).getView().findViewById(R.id.btn_opinion).getVisibility() == View.VISIBLE);
        page(reader).getView().findViewById(R.id.btn_opinion).performClick();
        Intent poll = shadowOf(reader).getNextStartedActivity();
        assertEquals(OpinionActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals(page(reader).getArticle().pollurl, poll.getStringExtra("url"));

        // Chat needs a login; writing and drawing need a profile.
        page(reader).getView().findViewById(R.id.chat_btn).performClick();
        // With no login token, chat starts nothing.
        assertNull(shadowOf(reader).getNextStartedActivity());
        // With no profile, drawing asks the user to register, and the positive button opens
        // UserActivity.
        click(reader, R.id.btn_draw);
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_register), shadowOf(register).getMessage().toString());
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // A token and a saved profile let chat, writing and drawing through.
        PrefrenceUtils.saveLoginToken("7c1e4a90-lea-34");
        PrefrenceUtils.saveUserInfo("Léa", 0);
        page(reader).getView().findViewById(R.id.chat_btn).performClick();
        assertEquals(ChatRoomActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        swipeTo(reader, 4);
        // Article 4 has no poll, so its button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, page(reader).getView().findViewById(R.id.btn_opinion).getVisibility());
        click(reader, R.id.btn_ask_russ);
        Intent ask = shadowOf(reader).getNextStartedActivity();
        assertEquals(WriteToRussActivity.class.getName(), ask.getComponent().getClassName());
        // ID is the edition number after the eight-character prefix "Edition ", then the article:
        // "Edition 130" on article 4 gives "130_4".
        assertEquals(edition.substring(8) + "_4", ask.getStringExtra("ID"));
        click(reader, R.id.btn_draw);
        Intent draw = shadowOf(reader).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(4, draw.getIntExtra("article_index", 0));
        assertEquals(edition, draw.getStringExtra("edition_id"));
    }

    /**
     * Builds a new row from the adapter each time, so the checks read the adapter's state and not
     * an old view.
     */
    private static View question(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void quizAsksForEveryAnswerThenMarksRightAndWrong() throws Exception {
        PrefrenceUtils.saveLoginToken("7c1e4a90-lea-34");
        DetailActivity reader = openFromHome(0);
        waitFor(() -> "1".equals(page(reader).getArticle().ques_avail));
        click(reader, R.id.btn_next);
        click(reader, R.id.btn_next); // QUESTIONS is on the toolbar's last page
        assertTrue(reader.findViewById(R.id.btn_questions).isShown());
        click(reader, R.id.btn_questions);
        Fragment quiz = page(reader).getChildFragmentManager().findFragmentByTag("QuesFragment");
        assertTrue(quiz instanceof QuestionFragment);
        ListView list = (ListView) quiz.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 4); // three questions and Done
        assertEquals("Questions: " + page(reader).getArticle().titre1,
                ((TextView) quiz.getView().findViewById(R.id.quesTxt)).getText().toString());
        View done = quiz.getView().findViewById(R.id.done);
        question(list, 0).findViewById(R.id.radio1).performClick(); // wrong: "Des fruits"
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done with some questions unanswered opens the question dialog and marks nothing.
        assertTrue(quiz.getChildFragmentManager().findFragmentByTag("questiondialog") instanceof QuestionDialogFragment);

        // Answers the second question correctly and the third in free text, so every question now
        // has an answer.
        question(list, 1).findViewById(R.id.radio2).performClick(); // right
        ((EditText) question(list, 2).findViewById(R.id.editText)).setText("avec ses pattes");
        done.performClick();
        // Once the quiz is marked, Done is turned off.
        waitFor(() -> !done.isEnabled());
        // The chosen wrong answer stays checked in red and locked, while the right one shows in
        // green.
        RadioButton wrong = (RadioButton) question(list, 0).findViewById(R.id.radio1);
        RadioButton right = (RadioButton) question(list, 0).findViewById(R.id.radio2);
        assertTrue(wrong.isChecked());
        assertEquals(app.getResources().getColor(R.color.color_red), wrong.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.color_green), right.getCurrentTextColor());
        assertFalse(wrong.isEnabled());
        assertEquals(app.getResources().getColor(R.color.color_green),
                ((RadioButton) question(list, 1).findViewById(R.id.radio2)).getCurrentTextColor());
        // After marking, questions_available is "2" in the article row and the toolbar button is
        // off.
        assertEquals("2", row(reader, "questions_available"));
        assertEquals(R.drawable.btn_questions_disable, background(reader, R.id.btn_questions));
    }

    @Test
    public void printFillsTheTemplateWithTheArticlesPrintFields() throws Exception {
        DetailActivity reader = openFromHome(0);
        click(reader, R.id.btn_print);
        // Print creates a separate web view, which is read by reflection once it is set.
        Field f = DetailActivity.class.getDeclaredField("mWebView");
        f.setAccessible(true);
        waitFor(() -> { try { return f.get(reader) != null; } catch (Exception e) { return false; } });
        String page = shadowOf((WebView) f.get(reader)).getLastLoadDataWithBaseURL().data;
        // The template carries the title as a centred heading and the article's image URL, and the
        // detail class placeholder has been replaced.
        assertTrue(page.contains("<h2 align=\"center\">" + page(reader).getArticle().titre1 + "</h2>"));
        assertTrue(page.contains("http://cache.example/dynamicv2/content/" + page(reader).getArticle().articleImageUrl));
        assertFalse(page.contains("DetailDescriptionText"));
    }

    @Test
    public void aGradeChangeReloadsEveryArticlePage() throws Exception {
        DetailActivity reader = openFromHome(0);
        // Gives article 5 a new timestamp and then changes the grade.
        ContentValues v = new ContentValues();
        v.put("timestamp", "2025-03-18 07:00:00");
        app.getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, v, "_id=5", null);
        PrefrenceUtils.saveGrade("56");
        // Pause and resume make the reader notice the grade change.
        readerScreen.pause().resume();
        // Item 5 must reload from the provider, even though it is not the visible page.
        DetailFragment fifth = (DetailFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.detail_viewpager + ":5");
        waitFor(() -> "2025-03-18 07:00:00".equals(fifth.getArticle().timestamp));
    }

    private ActivityController<SlideshowActivity> slideshow(int article) {
        // Opens the slideshow straight from an intent for the current edition (-1).
        Intent show = new Intent(app, SlideshowActivity.class).putExtra("article_index", article).putExtra("edition_index", -1);
        ActivityController<SlideshowActivity> c = Robolectric.buildActivity(SlideshowActivity.class, show).setup();
        opened.add(c);
        return c;
    }

    @Test
    public void slideshowShowsTheFetchedSlidesAndAFailedFetchEndsWithOneAlert() throws Exception {
        sync();
        // Article 5 has no slides. The screen turns while the server is asked: its answer is
        // shown on the new screen, and nothing is written or fetched again.
        AtomicInteger held = new AtomicInteger();
        // Holds slidetest requests until released; they then go through.
        CountDownLatch release = holdRequests("slidetest", false, held);
        ActivityController<SlideshowActivity> none = slideshow(5);
        waitFor(() -> held.get() > 0);
        // Turns the screen while the request is held.
        none.recreate();
        release.countDown();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.parsing_error), alertMessage());
        // The alert belongs to the recreated activity, not the destroyed one.
        assertEquals(none.get(), ((android.content.ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        int[] changes = {0};
        // Counts changes to the articles table after the alert.
        app.getContentResolver().registerContentObserver(NewsOMeticContract.Articles.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        // About half a second with the looper run, for any late write to land.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, changes[0]);

        // A saved article's edition may have left the articles table: its slides are fetched, kept and shown.
        app.getContentResolver().delete(NewsOMeticContract.Articles.CONTENT_URI, "Edition_Index=-1 AND _id=1", null);
        // Article 1's row is gone, so the slides come from the server and the pager fills with
        // three.
        ViewPager pager = (ViewPager) slideshow(1).get().findViewById(R.id.slideShowPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void anUnknownLoginTokenIsClearedAndTheLoginOffered() throws Exception {
        // A token the server does not know.
        PrefrenceUtils.saveLoginToken("expired-token");
        DetailActivity reader = tapOnHome(0);
        // The token is cleared and a login_error alert appears.
        waitFor(() -> PrefrenceUtils.getLoginToken() == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.login_error), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(reader).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is brought forward instead of being started again.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, login.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

}
