package com.prirovo.leprogres.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovo.leprogres.sync.GenericAccountService;

public class SyncUtils implements Constants {

    /**
     * This must match the authority declared for the content provider and sync adapter.
     */
    private final static String CONTENT_AUTHORITY = "com.prirovo.newsometics.leprogres.app.content";

    /**
     * The period is in seconds, as addPeriodicSync expects: 3600 * 8 = 28800 seconds.
     */
    private final static long SYNC_FREQUENCY = 3600 * 8 ;    // = 1 hour * 8 = 8 hours


    /**
     * This flag is set only after the first manual sync request. While it is false, each call
     * requests a sync even if the account already exists.
     */
    private static final String PREF_SETUP_COMPLETE = "setup_complete";


	/**
	 * Create an entry for this application in the system account list, if it isn't already there.
	 */

	public static boolean CreateSyncAccount(Context context) {

        boolean isNewAccount = false;

		boolean isSetup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

		// Create account, if it's missing. (Either first run, or user has deleted account.)

		Account account = GenericAccountService.GetAccount();
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false if the account already exists, so sync settings are
		// applied only when the account is first created.
		if (accountManager.addAccountExplicitly(account, null, null)) {

            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);

            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.

            ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);

            isNewAccount = true;
        }

        final boolean syncActive = ContentResolver.isSyncActive(account, CONTENT_AUTHORITY);
        final boolean syncPending = ContentResolver.isSyncPending(account, CONTENT_AUTHORITY);


        // A sync is requested only for a new account or unfinished setup, and only when none is
        // running or queued, so repeated calls don't stack requests.
        if ((isNewAccount || !isSetup) && (!syncActive && !syncPending)) {
            TriggerRefresh(); // Initiate manual sync

            // commit() writes synchronously, so the flag is stored before this returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_COMPLETE, true).commit();

            return true;
        }
        return false;

	}
	public static void TriggerRefresh() {
        Log.i("SyncUtils","Sync refresh trigger called");

        Bundle b = new Bundle();
        // MANUAL plus EXPEDITED make the request run at once, regardless of the sync-automatically
        // setting and backoff.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(

            GenericAccountService.GetAccount(),	// Sync account
            CONTENT_AUTHORITY,					// Content authority
            b);									// Extras
    }

}
