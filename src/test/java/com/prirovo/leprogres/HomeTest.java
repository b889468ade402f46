/*
 * Runs the app's edition sync against the content server that HostTest starts, then checks what
 * the sync leaves behind: the rows in each provider table, the finish broadcast and the sync
 * preferences. It also checks how the splash, the home pager and the push receiver act on that
 * state. firstStart() clears the sync flags and registers a local receiver that collects every
 * ACTION_ON_SYNC_FINISHED intent into syncBroadcasts, which the tests read afterwards. The helpers
 * query and edit the provider through one resolver and address the current edition as the row
 * whose index_pos is -1. Tests run a sync through PlatformSync.runRequestedSync and read the
 * SyncResult it returns.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.provider.NewsOMeticContract.Editions;
import com.prirovo.leprogres.sync.GenericAccountService;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SyncUtils;
import com.prirovo.leprogres.views.EditionView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** App start, the edition sync, the home screen and the push notification. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HostTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Holds one entry per finish broadcast since this test's firstStart; the tests read it from
     * index 0.
     */
    private final List<Intent> syncBroadcasts = new ArrayList<>();

    @Before
    public void firstStart() {
        // The preferences are cached statically across tests: this is a first start.
        PrefrenceUtils.setSyncStatus(false);
        // -2 is stored here so the update test can see the sync write -1.
        PrefrenceUtils.setEditionIdForUpdate(-2);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncBroadcasts.add(intent);
            }
        }, new IntentFilter(Constants.ACTION_ON_SYNC_FINISHED));
    }

    /**
     * Counts the rows for a selection whose ? marks take args; a null selection counts the whole
     * table.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    /**
     * Returns one column of the current edition as a string, or null when no row has index_pos -1.
     */
    private String current(String column) {
        try (Cursor c = resolver.query(Editions.CONTENT_URI, new String[] {column}, "index_pos=?",
                new String[] {"-1"}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Pairs alternate column and value, so ("editionTimestamp", "0", "thumb_url", "old.jpg") sets
     * two columns. An odd count throws on pairs[i + 1].
     */
    private void updateCurrent(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.update(Editions.CONTENT_URI, values, "index_pos=?", new String[] {"-1"});
    }

    /**
     * Returns the class name of the started activity that Robolectric reports next for this
     * controller's activity, or null if there is none.
     */
    private static String startedActivity(ActivityController<?> controller) {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Creates the sync account and runs one sync, which leaves the eleven editions the first test
     * counts.
     */
    private void firstSync() throws Exception {
        SyncUtils.CreateSyncAccount(app);
        PlatformSync.runRequestedSync();
    }

    @Test
    public void syncRunThroughTheSyncServiceStoresTheCurrentAndTenPastEditions() throws Exception {
        assertTrue(SyncUtils.CreateSyncAccount(app));
        assertEquals(1, AccountManager.get(app).getAccountsByType(GenericAccountService.ACCOUNT_TYPE).length);
        // The periodic sync's period is in seconds, so 28800 is eight hours.
        assertEquals(28800, ContentResolver.getPeriodicSyncs(GenericAccountService.GetAccount(),
                NewsOMeticContract.CONTENT_AUTHORITY).get(0).period);

        SyncResult result = PlatformSync.runRequestedSync();

        assertFalse(result.hasError());
        // Eleven editions are stored, one of them current. At five articles each that makes 55;
        // the 110 draw rows come to ten per edition, and there is one read record per edition.
        assertEquals(11, count(Editions.CONTENT_URI, null));
        assertEquals(1, count(Editions.CONTENT_URI, "index_pos=?", "-1"));
        assertEquals(55, count(NewsOMeticContract.Articles.CONTENT_URI, null));
        assertEquals(5, count(NewsOMeticContract.Articles.CONTENT_URI, "Edition_Id=?", current("_id")));
        assertEquals(110, count(NewsOMeticContract.Draw.CONTENT_URI, null));
        assertEquals(11, count(NewsOMeticContract.EditionRead.CONTENT_URI, null));
        // Exactly one finish broadcast is sent, marked successful and carrying the current
        // edition's cover URL. The done flag is then set and no sync is left requested.
        assertEquals(1, syncBroadcasts.size());
        assertTrue(syncBroadcasts.get(0).getBooleanExtra("sync_status", false));
        assertEquals(current("thumb_url"), syncBroadcasts.get(0).getStringExtra("image_url"));
        assertTrue(PrefrenceUtils.isSyncDone());
        assertFalse(PlatformSync.isRequested());
    }

    @Test
    public void launcherSplashWaitsForTheFirstSyncThenOpensHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry is the splash. With nothing stored it starts nothing and asks for a
        // sync, and it starts HomeActivity and finishes only after that sync has run.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertNull(startedActivity(splash));
        assertTrue(PlatformSync.isRequested());

        PlatformSync.runRequestedSync();

        assertEquals(HomeActivity.class.getName(), startedActivity(splash));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void homeShowsTheEditionsASyncStoresNewestFirst() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager is empty before any sync. The pages and the cover image load through
        // background work, which is why the two waits follow.
        assertEquals(0, pager.getAdapter().getCount());

        firstSync();
        waitFor(() -> pager.getAdapter().getCount() == 11);
        View page = pager.getChildAt(0);
        final EditionView cover = (EditionView) page.findViewById(R.id.edition_view);
        waitFor(() -> cover.mImageView.getDrawable() != null);

        // The date and the news bite come from the current edition's columns. The bite text starts
        // with the first JSON item's byte field followed by a tab.
        assertEquals(current("edtiondate"), ((TextView) page.findViewById(R.id.edition_date)).getText().toString());
        String firstBite = new JSONArray(current("newsBiteStr")).getJSONObject(0).getString("byte");
        assertTrue(((TextView) page.findViewById(R.id.news_bite)).getText().toString().startsWith(firstBite + "\t"));
    }

    @Test
    public void pushBroadcastPostsANotificationThatOpensHome() {
        // A broadcast on the push action carrying Extras text is enough to post notification 0.
        app.sendBroadcast(new Intent(Constants.ACTION_LOCAL_URBAN_AIRSHIP_PUSH).putExtra("Extras", "La nouvelle édition est là !"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("La nouvelle édition est là !", shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Only these two bits are compared, so other flags are allowed. Together they open
        // HomeActivity in a fresh task.
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(taskFlags, open.getFlags() & taskFlags);
    }

    @Test
    public void syncReplacesAChangedCurrentEditionAndUpdatesAStoredOneWithANewTimestamp() throws Exception {
        firstSync();
        String id = current("_id");
        String cover = current("thumb_url");

        // Updated: same id, another timestamp.
        updateCurrent("editionTimestamp", "0", "thumb_url", "old.jpg");
        SyncUtils.TriggerRefresh();
        PlatformSync.runRequestedSync();
        assertEquals(cover, current("thumb_url"));
        assertEquals(-1, PrefrenceUtils.getEditionIdForUpdate());

        // New: another id stored as the current edition.
        updateCurrent("_id", "Edition 0");
        resolver.delete(NewsOMeticContract.Articles.CONTENT_URI, "Edition_Index=?", new String[] {"-1"});
        SyncUtils.TriggerRefresh();
        PlatformSync.runRequestedSync();
        assertEquals(id, current("_id"));
        assertEquals(5, count(NewsOMeticContract.Articles.CONTENT_URI, "Edition_Id=?", id));
        assertEquals(11, count(Editions.CONTENT_URI, null));
    }

    @Test
    public void aFirstSyncThatFailsBroadcastsItAndTheSplashShowsTheNetworkAlert() throws Exception {
        // Only backpast.php requests go to a proxy on local port 1, where the connection fails.
        // The current edition loads, and the past editions raise I/O errors.
        ProxySelector direct = ProxySelector.getDefault();
        // The network drops after the current edition: the past editions cannot be fetched.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().endsWith("/backpast.php")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        ActivityController<SplashActivity> splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(PlatformSync.runRequestedSync().stats.numIoExceptions > 0);
        } finally {
            // The default is restored in finally so that a failed assertion does not leave later
            // tests on the failing route.
            ProxySelector.setDefault(direct);
        }

        // The sync reports failure in its broadcast and leaves the done flag unset. The splash
        // shows the low-network alert instead of starting home, and the alert's positive button
        // finishes the splash.
        assertFalse(syncBroadcasts.get(0).getBooleanExtra("sync_status", true));
        assertFalse(PrefrenceUtils.isSyncDone());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.low_network_error), shadowOf(alert).getMessage().toString());
        assertNull(startedActivity(splash));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashOpensHomeAtOnceWhenEditionsAreStoredAndSyncsAgainAfterARefresh() throws Exception {
        firstSync();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // With editions already stored, the splash goes straight to home and requests no sync.
        assertEquals(HomeActivity.class.getName(), startedActivity(splash));
        assertFalse(PlatformSync.isRequested());

        // The info screen's refresh: the content goes, the sync flags stay.
        resolver.delete(Editions.CONTENT_URI, null, null);
        resolver.delete(NewsOMeticContract.Articles.CONTENT_URI, null, null);
        resolver.delete(NewsOMeticContract.Draw.CONTENT_URI, null, null);
        // The editions are gone but the done flag is still set, so the splash both requests a sync
        // and starts home at once. The sync then refills all eleven editions.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(PlatformSync.isRequested());
        assertEquals(HomeActivity.class.getName(), startedActivity(splash));
        PlatformSync.runRequestedSync();
        assertEquals(11, count(Editions.CONTENT_URI, null));
    }
}
