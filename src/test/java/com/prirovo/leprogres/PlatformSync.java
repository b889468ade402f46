package com.prirovo.leprogres;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;
import android.os.Process;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.sync.GenericAccountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Host glue: the platform's part in a sync, which Robolectric only records. A requested sync is
 * run through the sync service the manifest declares, on the adapter's own thread.
 */
public final class PlatformSync {

    private static final String AUTHORITY = NewsOMeticContract.CONTENT_AUTHORITY;

    /** isSyncPending has no Robolectric implementation: a sync is pending from request to run. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncContentResolver extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            Status status = getStatus(account, authority);
            return status != null && status.syncRequests > 0;
        }
    }

    private PlatformSync() {
    }

    /** Whether the app has requested a sync that has not run yet. */
    public static boolean isRequested() {
        return ContentResolver.isSyncPending(GenericAccountService.GetAccount(), AUTHORITY);
    }

    /**
     * Runs the requested sync, if any, and waits for it, idling the main looper meanwhile so
     * what the sync posts there is delivered. Returns its result, or null when none was requested.
     */
    public static SyncResult runRequestedSync() throws Exception {
        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(GenericAccountService.GetAccount(), AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        status.syncRequests = 0;
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        String serviceName = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        ServiceController<? extends Service> controller =
                Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class), intent).create();
        final SyncResult[] result = new SyncResult[1];
        final CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(controller.get().onBind(intent));
        // The adapter takes sync requests from the system alone.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, AUTHORITY, GenericAccountService.GetAccount(), status.syncExtras);
        ShadowBinder.reset();
        long end = System.currentTimeMillis() + 60000;
        while (!finished.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("sync did not finish");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        return result[0];
    }
}
