/*
 * Runs the profile area as a FragmentTabHost of fragment tabs: onCreate adds the tabs, hides the
 * first one, sets per-tab margins and then selects the tab named by the launching intent.
 * onTabChanged swaps the content background by tab position, so the order of addTab calls must
 * match tabContentBg. The home and close images leave the screen, and analytics are sent on
 * creation, with a Flurry session opened in onStart and closed in onStop. Three static fragments
 * are nested here: a registration launcher, a how-to-use image list and a sound toggle backed by
 * PrefrenceUtils.
 */
package com.prirovo.leprogres;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prirovo.leprogres.ui.AvatarFragment;
import com.prirovo.leprogres.ui.BaseFragment;
import com.prirovo.leprogres.ui.ChooseUserFragment;
import com.prirovo.leprogres.ui.MyDrawingsFragment;
import com.prirovo.leprogres.ui.SavedThumbImageFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.views.SAutoBgButton;

/**
 * Hosts five tabs whose order matters: onTabChanged uses a tab's position to pick its
 * background.
 */
public class UserActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener{

	public static String SAVED_ARTICLE;
	public FragmentTabHost mTabHost;
	/**
	 * Indicator backgrounds picked by index in onCreate: index 1 serves both the hidden first tab
	 * and the info tab when a user name is stored, and index 5 replaces it on the info tab when
	 * none is.
	 */
	private int[] buttons = {R.drawable.tab_choose_user, R.drawable.tab_changeinfo_selector, 
							R.drawable.tab_articles_selector,
							R.drawable.tab_drawings_selector_2,R.drawable.tab_logout_selector,
							R.drawable.tab_who_r_u_selector};
	
	/**
	 * Content backgrounds indexed by tab position, one entry per tab added in onCreate, so adding
	 * or reordering a tab there needs a matching change here or onTabChanged reads the wrong entry
	 * or runs past the end.
	 */
	private int[] tabContentBg = {R.drawable.my_news_o_matic_screen, R.drawable.change_user_screen,
							R.drawable.change_info_screen,
							R.drawable.saved_articles_screen,R.drawable.my_drawings_screen};
	/**
	 * Used as tab ids for tabs 1 to 4; the entry at index 2 is also passed as indicator text.
	 */
	private String[] titles = {"ChooseUser","ChangeInfo","Saved Articles","My Drawings"};
	private int currentTab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		trackAvatar();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call, since it binds the fragment manager and the
		// container that the tab fragments go into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Placeholder tab at position 0, hidden in the loop below; it keeps the other tabs at
		// positions 1 to 4 and is what a launch without a "currentTab" extra opens.
		mTabHost.addTab(mTabHost.newTabSpec("My Screen").setIndicator(getTabView( buttons[1], "")),
				BaseFragment.class, null);
		Bundle bundle = new Bundle();
		bundle.putString("url", "file:///android_asset/upset.html");
		mTabHost.addTab(mTabHost.newTabSpec(titles[0]).setIndicator(getTabView( buttons[0], "")),
				ChooseUserFragment.class, bundle);
		// A fresh Bundle, so the info tab gets its own arguments object rather than the one
		// already handed to the choose-user tab.
		bundle = new Bundle();
		bundle.putString("url", "file:///android_asset/upset.html");
		
		// The indicator is chosen once, from the user name stored at creation time; it does not
		// change if a user is picked while this screen is open.
		if(PrefrenceUtils.getUserName()!=null){
			mTabHost.addTab(mTabHost.newTabSpec(titles[1]).setIndicator(getTabView( buttons[1], "")),
					AvatarFragment.class, bundle);
			}else{
			mTabHost.addTab(mTabHost.newTabSpec(titles[1]).setIndicator(getTabView( buttons[5], "")),
					AvatarFragment.class, bundle);
		}
		mTabHost.addTab(mTabHost.newTabSpec(titles[2]).setIndicator(getTabView( buttons[2], titles[2])),
				SavedThumbImageFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(titles[3]).setIndicator(getTabView( buttons[3], "")),
				MyDrawingsFragment.class, null);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		final int tabChildrenCount = tabWidget.getChildCount();
		// With the five tabs added above, child 4 gets the avatar_margin_right end margin, child 1
		// (the first visible one) gets the avatar_margin_left start margin, and children 0, 2 and
		// 3 get a 10 px right margin; every child gets a 15 px top margin.
		for (int i = 0; i < tabChildrenCount; i++) {
			View currentView = tabWidget.getChildAt(i);
			LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams)currentView.getLayoutParams();
			if(i == (tabChildrenCount -1)){
				currentLayout.setMargins(0, 15, getResources().getDimensionPixelSize(R.dimen.avatar_margin_right),0);
			}else{
				if (i == 1)
				currentLayout.setMargins(getResources().getDimensionPixelSize(R.dimen.avatar_margin_left), 15, 10, 0);
				else
					currentLayout.setMargins(0, 15, 10, 0);
			}
			// Hides the placeholder indicator but not the tab itself, so setCurrentTab(0) can
			// still show it.
			if(i == 0)
				currentView.setVisibility(View.GONE);
		}
		tabWidget.requestLayout();
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(this);
		ImageView imgHome = (ImageView) findViewById(R.id.img_home);
		imgHome.setOnClickListener(this);
		ImageView imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(this);
		// For example, an extra of currentTab=3 opens Saved Articles directly; without extras tab
		// 0 is shown.
		if (getIntent() != null && getIntent().getExtras() != null) {
			currentTab = getIntent().getIntExtra("currentTab", 0);
		}
		mTabHost.setCurrentTab(currentTab);
	}


	/**
	 * Wraps a background drawable in an SAutoBgButton so that it can serve as a tab indicator.
	 */
	private View getTabView(final int drawable, final String text) {
		SAutoBgButton button = new SAutoBgButton(sActivityInstance);
		button.setBackgroundResource(drawable);
		return button;
	}

	@Override
	public void onTabChanged(String tabId) {
		// On the choose-user tab with no stored user name, a dedicated no-user background replaces
		// tabContentBg[1]; every other case is looked up by the current tab position.
		if (PrefrenceUtils.getUserName() == null && mTabHost.getCurrentTab() == 1) {
			findViewById(R.id.realtabcontent).setBackgroundResource(
					R.drawable.change_user_screen_no_user);
		} else {
			findViewById(R.id.realtabcontent).setBackgroundResource(
					tabContentBg[mTabHost.getCurrentTab()]);
		}

	}

	@Override
	public void onClick(View v) {
		// Close only finishes this activity, while home goes back to HomeActivity.
		if (v.getId() == R.id.img_close) {
			finish();
		} else if (v.getId() == R.id.img_home) {
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP removes the activities above an existing HomeActivity in the task, and
			// finish() drops this one as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Info page whose button opens TeacherRegisterationActivity, passing the registration page
	 * address as the "url" extra.
	 */
	public static class RegisterFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_info_register, container, false);
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The lookup is done in onActivityCreated because getView() is only set once
			// onCreateView has returned.
			View btnRegisteration = getView().findViewById(R.id.btn_registeration);
			btnRegisteration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(sActivityInstance,
							TeacherRegisterationActivity.class);
					intent.putExtra("url",
							"https://teachers.app.example/users/register");
					sActivityInstance.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Info page listing the how-to-use images through ImageAdapter.
	 */
	public static class HowToUseFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_hw_to_use, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ListView listView = (ListView) getView().findViewById(R.id.listView1);
			listView.setAdapter(new ImageAdapter(sActivityInstance));
		}

		/**
		 * The adapter loads the available images.
		 */
		public static class ImageAdapter extends BaseAdapter {

			/**
			 * Created from the context given to the constructor and used to inflate list rows.
			 */
			private LayoutInflater mInflater;

			public ImageAdapter(final Context context) {
				mInflater = LayoutInflater.from(context);
			}

			private int[] hwToUseDrawableArr = { R.drawable.info_htu_1,
					R.drawable.info_htu_2, R.drawable.info_htu_3, R.drawable.info_htu_4 };

			@Override
			public int getCount() {
				return hwToUseDrawableArr.length;
			}

			@Override
			public Integer getItem(int position) {
				return hwToUseDrawableArr[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a row only when the ListView has none to recycle; a recycled row is
				// reused and only its image is replaced.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.adapter_hw_to_use, parent,
							false);
				}
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				imageView.setImageResource(getItem(position));
				return convertView;
			}
		}
	}

	/**
	 * Sound setting screen: the icon reflects PrefrenceUtils.isSoundOn() and each tap flips both
	 * the icon and the stored preference.
	 */
	public static class SettingFragment extends Fragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final ImageView imageView = (ImageView) getView().findViewById(
					R.id.imageSound);
			imageView
					.setImageResource(PrefrenceUtils.isSoundOn() ? R.drawable.icn_sound_on
							: R.drawable.icn_sound_off);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the preference again on every tap rather than caching it, so the icon
					// and the stored value stay in step even if the value was changed elsewhere.
					if (PrefrenceUtils.isSoundOn()) {
						imageView.setImageResource(R.drawable.icn_sound_off);
						PrefrenceUtils.setSoundOn(false);
					} else {
						imageView.setImageResource(R.drawable.icn_sound_on);
						PrefrenceUtils.setSoundOn(true);
					}
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_settings, container, false);
		}
	}
	
	/**
	 * Reports the create_user screen name as an app view to the application's Google Analytics
	 * tracker and logs the same string as a Flurry event; it is called once, from onCreate.
	 */
	public void trackAvatar() {
		Tracker t = ((NewsOMeticApplication) getApplication())
				.getTracker(NewsOMeticApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.create_user));
		t.send(new HitBuilders.AppViewBuilder().build());
		FlurryAgent.logEvent(getString(R.string.create_user));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the Flurry session that onStop closes, so each start is paired with an end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
