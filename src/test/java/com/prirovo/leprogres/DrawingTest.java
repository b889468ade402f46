/*
 * Exercises the drawing pad through Robolectric with native graphics, so strokes really render and
 * their pixels can be read back. Helpers open the activity, click a control and idle the main
 * looper, feed synthetic touch events into the pad, render it into a bitmap, and answer the send
 * dialog's keep-a-copy question. The recorded requests are searched for the drawing submission,
 * and kept copies are counted as .jpg files in the storage folder. Tests cover the path from a
 * saved article to upload and close, undo down to a blank pad, recreation and reattachment, a
 * refused submit, the twenty-copy limit, and a submit with neither article nor location.
 */
package com.prirovo.leprogres;

import static com.prirovo.leprogres.ProfilesTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.ui.DrawingFragment;
import com.prirovo.leprogres.utils.FileStorage;
import com.prirovo.leprogres.views.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The drawing pad from a saved article's draw button: tools, undo, sending, the kept copies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends HostTest {

    /**
     * Kept so a test can recreate the activity; activity and pad are fetched again after each open
     * or recreate.
     */
    private ActivityController<DrawingActivity> controller;
    private DrawingActivity activity;
    private DrawView pad;

    /**
     * Each test starts with the nine-year-old profile and with requests being recorded, so
     * submissions can be checked by their query parameters.
     */
    @Before
    public void profileAndRequests() {
        nineYearOldProfile();
        recordRequests();
    }

    /**
     * Builds and sets up the pad screen, then idles so posted work finishes before the pad view is
     * looked up.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup();
        activity = controller.get();
        idle();
        pad = (DrawView) activity.findViewById(R.id.drawView);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Down time and event time are the same uptime value; the last argument is the meta state, 0
     * for none.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A horizontal stroke across the pad at height y. */
    private void stroke(float y) {
        // After the down at x 10, ten moves run from x 20 to 110, so the line crosses x 60, the
        // column the pixel checks read.
        touch(MotionEvent.ACTION_DOWN, 10, y);
        for (int x = 20; x <= 110; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 110, y);
    }

    /**
     * Renders the pad as shown into a new ARGB bitmap of its size, so a test can read the colour
     * at a point.
     */
    private Bitmap shown() {
        Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Red, green and blue must each differ by less than 24, and alpha is ignored, so edge blending
     * or lossy saving still matches; a red of 240 is near 255 (difference 15), 230 is not (25).
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    /**
     * Presses send and clicks the given button in the dialog it opens; in these tests yes keeps a
     * copy on the device and no does not.
     */
    private void answer(int button) {
        click(R.id.btn_send);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Takes the first recorded request to senddraw.php, splits its raw query at & and then at the
     * first =, and URL-decodes each value once; returns null when no drawing was sent.
     */
    private Map<String, String> sentDrawing() {
        for (URI uri : requests) {
            if (uri.getPath().endsWith("/files/senddraw.php")) {
                Map<String, String> params = new HashMap<>();
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                return params;
            }
        }
        return null;
    }

    /**
     * Lists .jpg files in the storage folder; listFiles gives null for a missing folder, which
     * counts here as zero copies.
     */
    private static File[] copies() {
        File[] files = new File(FileStorage.getLOCATION()).listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    @Config(shadows = ShadowGeocoderWithoutTown.class) // no town: the city falls back to the coordinates
    public void aSavedArticlesDrawButtonOpensThePadWhoseDrawingIsUploadedAndSentThenItCloses() throws Exception {
        // A GPS fix at fixed coordinates is fed to the location manager, so the city sent can be
        // checked against them at four decimals.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.76);
        here.setLongitude(4.84);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // A saved article row with id 2 and edition index -1 is inserted, so the saved-article
        // screen finds it and its draw button opens the pad for it.
        ContentValues row = new ContentValues();
        row.put("_id", 2);
        row.put("Edition_Index", -1);
        row.put("Edition_Id", "Edition 130");
        row.put("Titre1", "La loutre revient");
        row.put("Article_Text", "<p>La loutre.</p>");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, row);
        SavedArticleActivity saved = Robolectric.buildActivity(SavedArticleActivity.class, new Intent()
                .putExtra("article_index", 2).putExtra("edition_index", -1).putExtra("edition_id", "Edition 130")).setup().get();
        idle();
        saved.findViewById(R.id.btn_draw).performClick();
        Intent draw = shadowOf(saved).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        open(draw);

        // The pad opens with black and the pencil selected, and undo stays disabled until
        // something is drawn.
        assertTrue(activity.findViewById(R.id.color_black).isSelected());
        assertTrue(activity.findViewById(R.id.btn_pencil).isSelected());
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        click(R.id.color_red);
        click(R.id.btn_brush);
        assertFalse(activity.findViewById(R.id.color_black).isSelected());
        assertTrue(activity.findViewById(R.id.btn_brush).isSelected());
        stroke(20);
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
        click(R.id.color_blue);
        click(R.id.btn_paint_bucket);
        // A paint-bucket tap at y 120, below the red stroke at y 20, fills that area blue.
        touch(MotionEvent.ACTION_DOWN, 60, 120);
        touch(MotionEvent.ACTION_UP, 60, 120);

        // Keep a copy: the picture goes to Parse, its address to senddraw.php, then a sound and the pad closes.
        answer(R.id.btn_yes);
        // Upload and submit finish asynchronously, so the test waits for the activity to finish
        // before reading the copies and requests.
        waitFor(() -> activity.isFinishing());
        assertEquals(1, copies().length);
        Map<String, String> sent = sentDrawing();
        assertEquals("9", sent.get("age"));
        assertEquals("Léa", sent.get("prenom"));
        assertEquals("Edition 130", sent.get("edition"));
        assertEquals("2", sent.get("article"));
        assertEquals("longitude%3A4.8400-lat%3A45.7600", sent.get("city"));
        assertTrue(requests.toString().contains("https://api.parse.com/1/files/"));
        // Fetches the uploaded image from the address that was sent and checks the red stroke and
        // the blue fill at their points.
        try (InputStream in = new URL(sent.get("image")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertTrue(near(uploaded.getPixel(60, 20), 0xFFFF0000));
            assertTrue(near(uploaded.getPixel(60, 120), 0xFF4BBEF7));
        }
        // The fragment's player is private, so reflection reads it to check that the closing sound
        // has started.
        java.lang.reflect.Field player = DrawingFragment.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        DrawingFragment fragment = (DrawingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(fragment)).getState());
    }

    @Test
    public void undoTakesTheStrokesBackToABlankPadWhichSendsNothingAndThePadCloses() {
        // No saved article is stored; the intent carries only the edition id and article index.
        open(new Intent().putExtra("edition_id", "Edition 130").putExtra("article_index", 2));
        stroke(20);
        click(R.id.btn_marker);
        stroke(60);
        // So far: a pencil stroke at y 20 and a marker stroke at y 60; next come one fill at y 120
        // and a press released off the pad.
        click(R.id.btn_paint_bucket);
        touch(MotionEvent.ACTION_DOWN, 60, 120);
        touch(MotionEvent.ACTION_UP, 60, 120);
        touch(MotionEvent.ACTION_DOWN, 60, 120);
        touch(MotionEvent.ACTION_UP, pad.getWidth() + 30, 120); // released off the pad: no fill
        click(R.id.btn_undo); // the fill goes, the stroke before it stays
        assertTrue(near(shown().getPixel(60, 120), Color.WHITE));
        assertFalse(near(shown().getPixel(60, 60), Color.WHITE));
        // The second undo removes the marker stroke and the third the pencil stroke; undo stays
        // enabled after that, and only one more undo disables it.
        click(R.id.btn_undo);
        assertTrue(near(shown().getPixel(60, 20), Color.BLACK));
        assertTrue(near(shown().getPixel(60, 60), Color.WHITE));
        click(R.id.btn_undo);
        assertTrue(near(shown().getPixel(60, 20), Color.WHITE));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
        click(R.id.btn_undo);
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        // A blank pad opens no send dialog.
        click(R.id.btn_send);
        assertNull(ShadowDialog.getLatestDialog());
        // The home button starts Home, and the close button finishes the pad.
        click(R.id.img_home);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.img_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlankPadRecreatedStaysBlankAndADrawingOutlivesItsViewBeingReattached() {
        open(new Intent().putExtra("edition_id", "Edition 130").putExtra("article_index", 2));
        // Recreation builds a new activity and pad view, so both are fetched again; send then
        // still opens no dialog, so the pad came back blank.
        controller.recreate();
        activity = controller.get();
        idle();
        pad = (DrawView) activity.findViewById(R.id.drawView);
        click(R.id.btn_send);
        assertNull(ShadowDialog.getLatestDialog());

        stroke(20);
        // Removing the pad and adding it back at the same index must keep both the stroke and its
        // undo step.
        ViewGroup parent = (ViewGroup) pad.getParent();
        int at = parent.indexOfChild(pad);
        parent.removeView(pad);
        parent.addView(pad, at);
        idle();
        assertTrue(near(shown().getPixel(60, 20), Color.BLACK));
        click(R.id.btn_undo);
        assertTrue(near(shown().getPixel(60, 20), Color.WHITE));
    }

    @Test
    public void aSubmitTheServerRefusesKeepsThePadOpenWithItsDrawing() throws Exception {
        open(new Intent().putExtra("edition_id", "Edition 1").putExtra("article_index", 2));
        stroke(20);
        answer(R.id.btn_no);
        // The wait ends on finishing, or once a submission was sent and the latest alert is no
        // longer the progress dialog; the pad must then still be open, with an alert showing and
        // the stroke intact.
        waitFor(() -> activity.isFinishing() || sentDrawing() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(near(shown().getPixel(60, 20), Color.BLACK));
    }

    @Test
    public void withTwentyCopiesYesOpensMyDrawingsWhereDeletingOneMakesRoom() throws Exception {
        // Twenty empty .jpg files fill the storage folder before the pad opens.
        new File(FileStorage.getLOCATION()).mkdirs();
        for (int i = 0; i < 20; i++) {
            assertTrue(new File(FileStorage.getLOCATION(), "14000000000" + i + ".jpg").createNewFile());
        }
        open(new Intent().putExtra("edition_id", "Edition 130").putExtra("article_index", 2));
        stroke(20);
        answer(R.id.btn_yes);
        // With twenty copies, yes starts the user screen on tab 4 instead of sending: nothing is
        // requested and the pad stays open.
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, mine.getIntExtra("currentTab", 0));
        assertFalse(activity.isFinishing());
        assertTrue(requests.isEmpty());

        // Opens the user screen from that intent; a long press on the first tile, confirmed,
        // deletes one copy from the grid and from the folder.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, mine).setup().get();
        idle();
        GridView grid = (GridView) user.findViewById(R.id.gridview);
        assertEquals(20, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(19, grid.getAdapter().getCount());
        assertEquals(19, copies().length);

        // With nineteen copies, yes now keeps a copy and sends, so there are twenty again.
        answer(R.id.btn_yes);
        waitFor(() -> activity.isFinishing());
        assertEquals(20, copies().length);
    }

    @Test
    public void withoutAnArticleOrALocationNoCopyIsKeptAndTheCityIsUnknown() throws Exception {
        // Article index -1 and no simulated location: answering no keeps no copy, the city is sent
        // as unknown, and neither article nor id is sent.
        open(new Intent().putExtra("edition_id", "Edition 129").putExtra("article_index", -1));
        stroke(20);
        answer(R.id.btn_no);
        waitFor(() -> activity.isFinishing());
        assertEquals(0, copies().length);
        Map<String, String> sent = sentDrawing();
        assertEquals("Edition 129", sent.get("edition"));
        assertEquals("unknown", sent.get("city"));
        assertFalse(sent.containsKey("article"));
        assertFalse(sent.containsKey("id"));
    }
}
