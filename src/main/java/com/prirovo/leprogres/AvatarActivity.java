/*
 * Hosts the avatar fragment used to create a user and logs the screen to Google Analytics and
 * Flurry. When it finishes, it reports RESULT_OK to the caller only if a user name has been stored
 * in preferences.
 */
package com.prirovo.leprogres;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prirovo.leprogres.ui.AvatarFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;

public class AvatarActivity extends BaseActivity {

    @Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_avatar_layout);
		trackAvatar();
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would create a duplicate.
		if (saveInstanceState == null) {getSupportFragmentManager().beginTransaction()
                .add(R.id.container, AvatarFragment.getInstance(null), AvatarFragment.TAG)
                .commit();
		}

	}

    @Override
    public void finish() {
        // The result is chosen at finish time, so it reflects whatever the fragment saved, and the
        // launching intent is passed back as data.
        if (PrefrenceUtils.getUserName() != null) {
            setResult(RESULT_OK,getIntent());
        } else {
            setResult(RESULT_CANCELED,getIntent());
        }

        super.finish();

    }

    public void trackAvatar() {
        Tracker t = ((NewsOMeticApplication) getApplication()).getTracker(
                NewsOMeticApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.create_user));

        t.send(new HitBuilders.AppViewBuilder().build());
        FlurryAgent.logEvent(getString(R.string.create_user));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session is opened here and closed in onStop, so it covers the time the activity is
        // visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
