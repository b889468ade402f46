package com.prirovo.leprogres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SyncUtils;

/**
 * First screen: sets up the sync account and opens HomeActivity once editions are stored. Before
 * the first sync has succeeded it waits for the sync's broadcast.
 */
public class SplashActivity extends BaseActivity {

	private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("sync_status", false)) {
				openHome();
			} else {
				ExceptionAlert(getString(R.string.network_error),
						getString(R.string.low_network_error),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver,
				new IntentFilter(Constants.ACTION_ON_SYNC_FINISHED));

		boolean syncRequested = SyncUtils.CreateSyncAccount(this);
		Cursor cursor = getContentResolver().query(NewsOMeticContract.Editions.CONTENT_URI,
				new String[]{NewsOMeticContract.Editions._ID}, null, null, null);
		boolean hasEditions = cursor.getCount() > 0;
		cursor.close();
		if (hasEditions) {
			openHome();
			return;
		}
		// After a refresh, or a first sync that never finished, no sync has been requested.
		if (!syncRequested) {
			SyncUtils.TriggerRefresh();
		}
		// Once a sync has succeeded no broadcast comes; HomeActivity shows the editions when they
		// are stored.
		if (PrefrenceUtils.isSyncDone()) {
			openHome();
		}
	}

	private void openHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
		super.onDestroy();
	}
}
