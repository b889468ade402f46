/*
 * Builds InfoActivity on a chosen tab through its currentTab extra and checks each tab. Tab 0
 * shows a four-entry list, and tabs 1 and 2 load asset pages in the shared WebView, where the
 * about and legal buttons switch both page and selection. On tab 3 the grade radio group and the
 * sound icon read from and write to PrefrenceUtils. The refresh test seeds the provider and shows
 * that refresh needs a network. Once online, refresh empties editions and articles, keeps saved
 * articles and restarts the splash in a new task.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The parents' area (InfoActivity): its tabs, pages, settings and refresh. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends HostTest {

    /**
     * Idling after setup runs the tab's posted fragment work so that its views exist.
     */
    private InfoActivity open(int tab) {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent().putExtra("currentTab", tab)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private static String page(InfoActivity info) {
        // Returns the WebView's most recent URL as Robolectric's shadow records it; each tab and
        // button is checked by the page it loaded.
        return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void tabsShowTheirPages() {
        InfoActivity info = open(0);
        assertEquals(4, ((ListView) info.findViewById(R.id.listView1)).getAdapter().getCount());

        FragmentTabHost tabs = info.findViewById(android.R.id.tabhost);
        // Each tab switch is followed by an idle so that the fragment transaction commits before
        // the page is read.
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/upset.html", page(info));

        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/parents1.html", page(info));
        // About is selected by default on this tab. Tapping legal moves both the page and the
        // selection.
        assertTrue(info.findViewById(R.id.btn_about).isSelected());
        info.findViewById(R.id.btn_legal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/legal.html", page(info));
        assertFalse(info.findViewById(R.id.btn_about).isSelected());
        assertTrue(info.findViewById(R.id.btn_legal).isSelected());
    }

    @Test
    public void settingsShowAndChangeSoundAndGrade() {
        PrefrenceUtils.setSoundOn(true);
        // The stored grade "56" shows as grade3 checked. Checking grade1 stores "12" and turns the
        // article update flag on, from false.
        PrefrenceUtils.saveGrade("56");
        PrefrenceUtils.setArticleUpdate(false);
        InfoActivity info = open(3);

        RadioGroup grades = info.findViewById(R.id.grade_radio_group);
        assertEquals(R.id.grade3, grades.getCheckedRadioButtonId());
        grades.check(R.id.grade1);
        assertEquals("12", PrefrenceUtils.getGrade());
        assertTrue(PrefrenceUtils.getArticleUpdate());

        ImageView sound = info.findViewById(R.id.imageSound);
        assertEquals(R.drawable.icn_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // A tap flips the sound preference and swaps the icon resource to match.
        sound.performClick();
        assertFalse(PrefrenceUtils.isSoundOn());
        assertEquals(R.drawable.icn_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    private static int count(Uri uri) {
        try (Cursor c = NewsOMeticApplication.getInstance().getContentResolver()
                .query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void refreshWipesTheContentAndRestartsTheSplash() {
        ContentResolver resolver = NewsOMeticApplication.getInstance().getContentResolver();
        ContentValues edition = new ContentValues();
        edition.put("_id", "Edition 12");
        resolver.insert(NewsOMeticContract.Editions.CONTENT_URI, edition);
        ContentValues article = new ContentValues();
        article.put("_id", "1");
        article.put("Edition_Id", "Edition 12");
        resolver.insert(NewsOMeticContract.Articles.CONTENT_URI, article);
        // The same values go into SavedArticles so the test can show that saved articles survive
        // the refresh.
        resolver.insert(NewsOMeticContract.SavedArticles.CONTENT_URI, article);

        InfoActivity info = open(0);
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the refresh only shows refresh_network_error and the stored
        // edition stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        info.findViewById(R.id.img_refresh).performClick();
        assertEquals(info.getString(R.string.refresh_network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, count(NewsOMeticContract.Editions.CONTENT_URI));

        shadowOf(cm).setActiveNetworkInfo(online);
        info.findViewById(R.id.img_refresh).performClick();
        // Once online, editions and articles are wiped but the saved article is kept. The splash
        // starts with exactly NEW_TASK and CLEAR_TASK, and this screen finishes.
        assertEquals(0, count(NewsOMeticContract.Editions.CONTENT_URI));
        assertEquals(0, count(NewsOMeticContract.Articles.CONTENT_URI));
        assertEquals(1, count(NewsOMeticContract.SavedArticles.CONTENT_URI));
        Intent splash = shadowOf(info).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(info.isFinishing());
    }
}
