/*
 * Checks a profile's saved articles under Robolectric with native graphics, so real PNGs decode.
 * Before each test, two rows are inserted straight into SavedArticles for user 1 and their picture
 * files are written to the user's folder, as a save from the reader would leave them. savedList
 * reaches the list through ProfilesTest's route from Home to the Saved Articles tab.
 * SavedArticleActivity is built either from the intent the list started or from a hand-made one.
 * The tests check what is listed and shown offline, the read-aloud players' states through
 * reflection, and that a confirmed long press removes the row and its four files.
 */
package com.prirovo.leprogres;

import static com.prirovo.leprogres.ProfilesTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract.SavedArticles;
import com.prirovo.leprogres.ui.SavedArticleFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The profile's saved articles: listed, read offline, deleted with their files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedArticlesTest extends HostTest {

    /**
     * The application's resolver, used for every insert and query.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The folder the saved pictures go in, created before each test.
     */
    private File folder;

    /** Two articles saved by the reader for profile 1: the row, its screenshot and pictures. */
    @Before
    public void savedByTheReader() throws Exception {
        // A saved profile under user id "1", with the Spanish setting off.
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveUserInfo("Léa", 1420070400000L);
        PrefrenceUtils.setSpanish(false);
        // mkdirs so the writes below have a folder to go into.
        folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.prirovo.leprogres/Newsomatic1");
        folder.mkdirs();
        // The second article has no date, so its row shows the edition id in its place.
        save(2, "Edition 130", "La loutre revient", "Mercredi 3 juin", "oui");
        save(4, "Edition 129", "Le volcan se réveille", null, "non");
    }

    private void save(int article, String edition, String title, String date, String spanish) throws Exception {
        // File prefix from the edition number and the article: "Edition 130" and 2 give "130_2".
        String prefix = edition.substring(8) + "_" + article;
        ContentValues row = new ContentValues();
        row.put("_id", article);
        row.put("Edition_Index", -1);
        row.put("Edition_Id", edition);
        row.put("Titre1", title);
        row.put("edtiondate", date);
        row.put("Header1", "animal.png");
        row.put("Article_Text", "<p>Texte de " + title + "</p>");
        row.put("Spanish", spanish);
        row.put("spanish_text", "<p>Translated " + title + "</p>");
        row.put("article_fact", "La loutre nage vite.");
        row.put("Bio1", "<b>Claire</b> aime les loutres.");
        row.put("presencesound1", "OUI");
        row.put("Sound1", "lecture.mp3");
        // The thumbnail is stored as a full path, while the other pictures are names inside the
        // folder.
        row.put("thumb_image_url", new File(folder, prefix + ".png").getPath());
        row.put("author_info", prefix + "_author.png");
        row.put("Article_Image_Url", prefix + "_main.png");
        row.put("Article_Image_Backg_Url", prefix + "_back.png");
        resolver.insert(SavedArticles.CONTENT_URI, row);
        // One-byte files for the thumbnail, main and back pictures: only their existence is
        // checked.
        for (String name : new String[] {".png", "_main.png", "_back.png"}) {
            Files.write(new File(folder, prefix + name).toPath(), new byte[] {1});
        }
        // The author picture is a real PNG, copied from stubs.data, because the author overlay
        // decodes it.
        Files.copy(Paths.get(System.getProperty("stubs.data"), "media", "auteur1.png"),
                new File(folder, prefix + "_author.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private ListView savedList() {
        // Opens the profile screen from Home and switches to tab 3.
        UserActivity user = ProfilesTest.profilesFromHome();
        user.mTabHost.setCurrentTab(3); // the Saved Articles tab
        idle();
        return (ListView) user.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shown(SavedArticleActivity activity) {
        WebView page = (WebView) activity.findViewById(R.id.detail_webview);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        // Empty before the web view has loaded anything.
        return data == null ? "" : data.data;
    }

    @Test
    public void aSavedArticleIsListedAndOpensOfflineFromItsRow() throws Exception {
        ListView list = savedList();
        // Both rows are listed, with the title as heading and the date, or the edition id when
        // there is no date.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("La loutre revient", text(first, R.id.edition_heading));
        assertEquals("Mercredi 3 juin", text(first, R.id.edition_no));
        assertEquals("Edition 129", text(second, R.id.edition_no));

        // The row click starts SavedArticleActivity with that row's article and edition.
        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("article_index", 0));
        assertEquals("Edition 130", open.getStringExtra("edition_id"));
        SavedArticleActivity activity = Robolectric.buildActivity(SavedArticleActivity.class, open).setup().get();
        idle();
        // Reads the saved row, with no sync.
        assertTrue(shown(activity).contains("La loutre revient</div>"));
        assertTrue(shown(activity).contains("<p>Texte de La loutre revient</p>"));

        // The translation, then back.
        activity.findViewById(R.id.btn_spanish).performClick();
        assertTrue(shown(activity).contains("<p>Translated La loutre revient</p>"));
        activity.findViewById(R.id.btn_spanish).performClick();
        assertTrue(shown(activity).contains("<p>Texte de La loutre revient</p>"));

        // An overlay reads the saved row.
        activity.findViewById(R.id.btn_fact).performClick();
        idle();
        // Each overlay reads the saved row; the author bio is shown without its markup.
        waitFor(() -> text(activity.findViewById(R.id.overlays_container), R.id.webview_fact).equals("La loutre nage vite."));
        activity.findViewById(R.id.btn_author).performClick();
        idle();
        waitFor(() -> text(activity.findViewById(R.id.overlays_container), R.id.webview_author_info).equals("Claire aime les loutres."));
        ImageView photo = (ImageView) activity.findViewById(R.id.webview_author_image);
        // The photo is decoded from the saved author file, so its width matches that file's.
        assertEquals(BitmapFactory.decodeFile(new File(folder, "130_2_author.png").getPath()).getWidth(),
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.home_back_btn).performClick();
        // Back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(SavedArticleActivity activity, String name) throws ReflectiveOperationException {
        // Reads a private field; the unchecked cast fails at the caller's assignment if the type
        // is wrong.
        Field field = SavedArticleActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(activity);
    }

    /** Read-aloud streams the saved article's sound on a device's players, which throw when called in a wrong state. */
    @Test
    public void readAloudPlaysOnlyWhenAskedAndTheScreenReleasesItsPlayers() throws Exception {
        // Players throw when called in a wrong state, as a device's would.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<SavedArticleActivity> screen = Robolectric.buildActivity(SavedArticleActivity.class,
                new Intent().putExtra("article_index", 2).putExtra("edition_id", "Edition 130")).setup();
        SavedArticleActivity activity = screen.get();
        idle();
        // mediaPlayer plays the article's sound; mp is the screen's other player.
        MediaPlayer player = field(activity, "mediaPlayer"), sounds = field(activity, "mp");
        View read = activity.findViewById(R.id.btn_readto_me);
        TextView label = (TextView) activity.findViewById(R.id.text_readto_me);
        // Questions pressed before any audio must not touch an unprepared player.
        activity.findViewById(R.id.btn_questions).performClick(); // before any audio

        // Paused while the stream is prepared: silent until the next press.
        read.performClick();
        read.performClick();
        AsyncTask<?, ?, ?> preparing = field(activity, "mPlayerAsync");
        waitFor(() -> preparing.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(player.isPlaying());
        assertEquals("ECOUTE\n", label.getText().toString());
        // The next press plays, and opening questions pauses playback.
        read.performClick();
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.btn_questions).performClick();
        assertFalse(player.isPlaying());

        // A stream that cannot be prepared leaves the button on ECOUTE.
        SavedArticleFragment page = (SavedArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("SavedArticleFragment");
        // Preparing this URL now throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(page.getAudioUrl()), new IOException("unreachable"));
        read.performClick();
        AsyncTask<?, ?, ?> failing = field(activity, "mPlayerAsync");
        waitFor(() -> failing.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(player.isPlaying());
        assertEquals("ECOUTE\n", label.getText().toString());

        // Destroying the screen releases both players, which moves them to END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds).getState());
    }

    @Test
    public void aLongPressDeletesTheSavedArticleAndItsFilesAfterAConfirm() {
        ListView list = savedList();
        View first = list.getAdapter().getView(0, null, list);
        // Calls the long-press listener directly with the first row.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog has the edition as its title and ends with the quoted title.
        assertEquals("Edition 130", shadowOf(confirm).getTitle().toString());
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith(" \"La loutre revient\"?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only the second article remains, in the list and in the table.
        assertEquals(1, list.getAdapter().getCount());
        try (Cursor c = resolver.query(SavedArticles.CONTENT_URI, new String[] {"Titre1"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("Le volcan se réveille", c.getString(0));
        }
        // All four files of the deleted article are gone, while the other article's files stay.
        for (String name : new String[] {"130_2.png", "130_2_author.png", "130_2_main.png", "130_2_back.png"}) {
            assertFalse(name, new File(folder, name).exists());
        }
        assertTrue(new File(folder, "129_4_main.png").exists());
    }
}
