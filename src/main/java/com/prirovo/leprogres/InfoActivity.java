/*
 * Info screen with four tabs, each backed by a fragment: a list of how-to-use images, a bundled
 * HTML page shown in WebviewFragment, an educators page, and settings. buttons, tabContentBg and
 * titles are indexed by tab position, so a tab's indicator, content outline and tag share one
 * index. Close ends the screen. Refresh, when online, deletes the cached content tables through
 * the content resolver and restarts from the splash screen in a fresh task. The settings fragment
 * reads and writes the sound flag and the grade through PrefrenceUtils.
 */
package com.prirovo.leprogres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.ui.BaseFragment;
import com.prirovo.leprogres.ui.InfoEducatorsFragment;
import com.prirovo.leprogres.ui.WebviewFragment;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.SAutoBgButton;

public class InfoActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {
	private FragmentTabHost mTabHost;
	/**
	 * Indicator backgrounds in tab order; entry i goes with titles[i] and tabContentBg[i].
	 */
	private int[] buttons = { R.drawable.btn_how_to_use,
			R.drawable.btn_upset_news, R.drawable.btn_educators,
			R.drawable.btn_settings };
	
	/**
	 * onTabChanged indexes this with the current tab, so it needs one entry for each of the four
	 * tabs.
	 */
	private int[] tabContentBg = {R.drawable.outline_how_to_use, R.drawable.outline_upset_news,
			R.drawable.outline_orange, R.drawable.outline_settings };
	/**
	 * Used as the tab tags passed to newTabSpec.
	 */
	private String[] titles = { "How to Use", "Upset by the News?", "Parents",
			"Settings" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the tab fragments are placed in R.id.realtabcontent.
		mTabHost.setup(InfoActivity.this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(titles[0]).setIndicator(
						getTabView(buttons[0], titles[0])),
				HowToUseFragment.class, null);
		Bundle bundle = new Bundle();
		// WebviewFragment reads the page from the url argument; this one is a bundled asset, so it
		// loads without a network.
		bundle.putString("url", "file:///android_asset/upset.html");
		mTabHost.addTab(
				mTabHost.newTabSpec(titles[1]).setIndicator(
						getTabView(buttons[1], titles[1])),
				WebviewFragment.class, bundle);
		mTabHost.addTab(
				mTabHost.newTabSpec(titles[2]).setIndicator(
						getTabView(buttons[2], titles[2])),
				InfoEducatorsFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(titles[3]).setIndicator(
						getTabView(buttons[3], titles[3])),
				SettingFragment.class, null);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.getChildCount();

		tabWidget.requestLayout();

		// Attached after all tabs are added, so adding them does not call onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		ImageView imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(this);
		ImageView imgRefresh = (ImageView) findViewById(R.id.img_refresh);
		imgRefresh.setOnClickListener(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The currentTab extra picks the starting tab and defaults to 0; for example 3 opens
			// Settings.
			int currentTab = getIntent().getIntExtra("currentTab", 0);
			mTabHost.setCurrentTab(currentTab);
		}
	}

	private View getTabView(int drawable, String text) {
		// Only the drawable and the tab text style are applied to the indicator button.
		SAutoBgButton button = new SAutoBgButton(sActivityInstance);
		button.setBackgroundResource(drawable);
		button.setTextAppearance(InfoActivity.this, R.style.tab_text_style);
		return button;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Example: switching to tab 2, Parents, puts outline_orange behind the content area.
		findViewById(R.id.realtabcontent).setBackgroundResource(tabContentBg[mTabHost.getCurrentTab()]);
	}

	@Override
	public void onClick(View v) {
		// Close and home both end the screen.
		if (v.getId() == R.id.img_close || v.getId() == R.id.img_home) {
			finish();
		}

		if (v.getId() == R.id.img_refresh) {
			// When offline nothing is deleted and an alert with the refresh-specific message is
			// shown.
			if (Utils.isConnectingToInternet(InfoActivity.this)) {
				// Clear all cached content before reloading from the splash screen
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.Editions.CONTENT_URI, null,
								null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.Articles.CONTENT_URI, null,
								null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.TimeLines.CONTENT_URI, null,
								null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.Draw.CONTENT_URI, null, null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.Questions.CONTENT_URI, null,
								null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.Answers.CONTENT_URI, null,
								null);
				NewsOMeticApplication
						.getInstance()
						.getContentResolver()
						.delete(NewsOMeticContract.MysteryWords.CONTENT_URI,
								null, null);
				Intent intent = new Intent(InfoActivity.this,
						SplashActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
				// the splash screen starts alone and can reload content into the emptied tables.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

			} else {
				ExceptionAlert(getString(R.string.network_error),
						getString(R.string.refresh_network_error));
			}
		}

	}

	/**
	 * Shows the how-to-use images in a list, one image per row, inside a 15-pixel margin.
	 */
	public static class HowToUseFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_hw_to_use, container,
					false);
			// Inflating with the container and attachToRoot false gives the view params from that
			// container, which must be a FrameLayout or the cast fails; the margins are raw
			// pixels, not dp.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			layoutParams.setMargins(15, 15, 15, 15);
			view.setLayoutParams(layoutParams);

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			ListView listView = ((ListView) getView().findViewById(
					R.id.listView1));
			// The shared activity instance is used only to get an inflater for the rows.
			ImageAdapter imageAdapter = new ImageAdapter(sActivityInstance);
			listView.setAdapter(imageAdapter);
		}

		/**
		 * Fixed-size adapter over four drawables; each item is a drawable id and its item id is
		 * its position.
		 */
		public static class ImageAdapter extends BaseAdapter {
			private LayoutInflater mInflater;

			public ImageAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			private int[] hwToUseDrawableArr = { R.drawable.info_htu_1,
					R.drawable.info_htu_2, R.drawable.info_htu_3,
					R.drawable.info_htu_4 };

			public int getCount() {
				return hwToUseDrawableArr.length;
			}

			public Integer getItem(int position) {
				return hwToUseDrawableArr[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when one is supplied; only its image is swapped, and
				// inflation happens only when none exists.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.adapter_hw_to_use, parent, false);
				}
				ImageView imageView = ((ImageView) convertView
						.findViewById(R.id.imageView1));
				imageView.setImageResource(getItem(position));
				return convertView;
			}
		}
	}

	/**
	 * Shows a registration button that opens TeacherRegisterationActivity with the teacher sign-up
	 * page address in the url extra.
	 */
	public static class RegisterFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_info_register,
					container, false);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			layoutParams.setMargins(15, 15, 15, 15);
			view.setLayoutParams(layoutParams);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			View btnRegisteration = getView().findViewById(
					R.id.btn_registeration);
			btnRegisteration.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/** Calling a new Activity as Register Container */
							Intent intent = new Intent(sActivityInstance,
									TeacherRegisterationActivity.class);
							intent.putExtra("url",
									"https://teachers.kids-news.example/users/register");
							sActivityInstance.startActivity(intent);
						}
					});
		}
	}

	/**
	 * Plain support Fragment with a sound toggle, a grade radio group, and grade labels in a font
	 * loaded from assets.
	 */
	public static class SettingFragment extends Fragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final ImageView imageSound = (ImageView) getView().findViewById(
					R.id.imageSound);
			// Each tap reads the stored flag rather than the icon, then flips both, so icon and
			// preference stay in step; for example, with sound on a tap shows icn_sound_off and
			// saves false.
			imageSound.setImageResource(PrefrenceUtils.isSoundOn() ? R.drawable.icn_sound_on
					: R.drawable.icn_sound_off);
			imageSound.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(PrefrenceUtils.isSoundOn()){
						imageSound.setImageResource(R.drawable.icn_sound_off);
						PrefrenceUtils.setSoundOn(false);
					}else{
						imageSound.setImageResource(R.drawable.icn_sound_on);
						PrefrenceUtils.setSoundOn(true);
					}
				}
			});
			// Also called from onResume, so the checked grade is rebuilt from preferences whenever
			// the fragment comes back.
			setRadioGroup();
			((TextView) getView().findViewById(R.id.setting_text_grade1))
					.setText(Html.fromHtml("6-8 ans"));
			((TextView) getView().findViewById(R.id.setting_text_grade2))
					.setText(Html.fromHtml("9-10 ans"));
			((TextView) getView().findViewById(R.id.setting_text_grade3))
					.setText(Html.fromHtml("11 ans et +"));
			// The font is loaded from assets each time onActivityCreated runs and applied to the
			// title and the three grade labels.
			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
					"HighlanderStd-Bold.otf");
			((TextView) getView().findViewById(R.id.titleTextView))
					.setTypeface(face);
			((TextView) getView().findViewById(R.id.setting_text_grade1))
					.setTypeface(face);

			((TextView) getView().findViewById(R.id.setting_text_grade2))
					.setTypeface(face);

			((TextView) getView().findViewById(R.id.setting_text_grade3))
					.setTypeface(face);
		}

		@Override
		public void onResume() {
			Log.e("DEBUG", "onResume of Settings");
			super.onResume();
			setRadioGroup();
		}

		/**
		 * The saved grade is checked before the listener is attached, so on the first run showing
		 * the stored or default grade does not write it back.
		 */
		private void setRadioGroup() {
			RadioGroup radioGroup = (RadioGroup) getView().findViewById(
					R.id.grade_radio_group);

			if (getView() != null) {
				final String grade = PrefrenceUtils.getGrade();
				switch (grade) {
				case Constants.GRADE1:
					radioGroup.check(R.id.grade1);
					break;
				case Constants.GRADE2:
					radioGroup.check(R.id.grade2);
					break;
				case Constants.GRADE3:
					radioGroup.check(R.id.grade3);
					break;
				default:
					// Any unrecognised grade value falls back to showing grade2 as selected.
					radioGroup.check(R.id.grade2);
					break;
				}
				radioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Maps each button back to the same constants the switch above
								// reads, so a choice made here is shown again on the next
								// setRadioGroup call.
								switch (checkedId) {
								case R.id.grade2:
									PrefrenceUtils.saveGrade(Constants.GRADE2);
									break;
								case R.id.grade1:
									PrefrenceUtils.saveGrade(Constants.GRADE1);
									break;
								case R.id.grade3:
									PrefrenceUtils.saveGrade(Constants.GRADE3);
									break;
								default:
									break;
								}
							}
						});
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_settings, container,
					false);
			// Same 15-pixel margin pattern as the other tab fragments; it relies on the container
			// giving FrameLayout params.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			layoutParams.setMargins(15, 15, 15, 15);
			view.setLayoutParams(layoutParams);
			return view;
		}
	}
}
