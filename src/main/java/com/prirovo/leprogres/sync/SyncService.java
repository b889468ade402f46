package com.prirovo.leprogres.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the platform binds to run the edition sync: it hands out its SyncAdapter's binder.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
