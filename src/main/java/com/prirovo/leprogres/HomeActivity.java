package com.prirovo.leprogres;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.model.TYPEUSER;
import com.prirovo.leprogres.provider.NewsOMeticContract.Editions;
import com.prirovo.leprogres.ui.LoginFragment;
import com.prirovo.leprogres.ui.ParentGatewayFragment;
import com.prirovo.leprogres.ui.ValidatorConfirmFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.views.EditionView;
import com.prirovo.leprogres.views.NewsBiteView;

import java.util.Locale;

/**
 * Home screen: the stored editions, newest first, one page each with its cover, date and news
 * bites. The pages follow the Editions table, so editions a later sync stores show up.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/** Covers are file names under the content host. */
	private static final String COVER_URL = APIConstants.HTTP_API_SCHEME + "://"
			+ APIConstants.DEFAULT_HTTP_API_HOST + APIConstants.DEFAULT_HTTP_API_BASEPATH + "/";
	private static final int EDITIONS_LOADER = 0;
	private static final int REQUEST_PROFILE = 1;

	private ViewPager mPager;
	private EditionPagerAdapter mAdapter;
	/** The stored editions ordered by index_pos: the current one (-1), then the past ones. */
	private Cursor mEditions;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new EditionPagerAdapter();
		mPager.setAdapter(mAdapter);
		findViewById(R.id.games).setOnClickListener(this);
		getSupportLoaderManager().initLoader(EDITIONS_LOADER, null, this);
		findViewById(R.id.btn_profile).setOnClickListener(this);
		container = R.id.container;
		findViewById(R.id.btn_parents).setOnClickListener(this);
		if (!PrefrenceUtils.getAppStarted()) {
			showWhoIsReading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added again on each return so that its label follows a login or logout made meanwhile.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.login_container, LoginFragment.getInstance(null)).commit();
	}

	/** First start: a kid reads on; a parent or a teacher takes the adult check first. */
	private void showWhoIsReading() {
		PrefrenceUtils.setAppStarted(true);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_who_reads);
		dialog.setCancelable(false);
		dialog.findViewById(R.id.btn_kid).setOnClickListener(this);
		dialog.findViewById(R.id.btn_parent).setOnClickListener(this);
		dialog.findViewById(R.id.btn_teacher).setOnClickListener(this);
		dialog.show();
	}

	/** The adult check, its "TYPE" being the reader type in lower case: "parent" or "teacher". */
	private void checkAdult(TYPEUSER type) {
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", type.name().toLowerCase(Locale.ROOT));
		ValidatorConfirmFragment fragment = new ValidatorConfirmFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(container, fragment, ValidatorConfirmFragment.TAG).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_kid:
		case R.id.start_button:
			dialog.dismiss();
			dialog = null;
			break;
		case R.id.btn_parent:
			checkAdult(TYPEUSER.PARENT);
			break;
		case R.id.btn_teacher:
			checkAdult(TYPEUSER.TEACHER);
			break;
		case R.id.btn_here:
			startActivity(new Intent(this, OpinionActivity.class).putExtra(APIConstants.ARG_URL, APIConstants.TEACHER_INFO_URL));
			break;
		case R.id.btn_parents:
			getSupportFragmentManager().beginTransaction()
					.add(container, ParentGatewayFragment.getInstance(null), ParentGatewayFragment.TAG).commit();
			break;
		case R.id.btn_profile:
			// With no profile yet, the profile editor (an add: the first profile is counted); it
			// answers whether one was made. Once one exists, the profiles.
			if (PrefrenceUtils.getUserName() == null) {
				PrefrenceUtils.setAddUser(true);
				startActivityForResult(new Intent(this, AvatarActivity.class), REQUEST_PROFILE);
			} else {
				Intent profiles = new Intent(this, UserActivity.class);
				profiles.putExtra("currentTab", 1);
				startActivity(profiles);
			}
			break;
		// The games of the edition shown: its index_pos, its page (0 is the current edition) and id.
		case R.id.games:
			if (mEditions != null && mEditions.moveToPosition(mPager.getCurrentItem())) {
				Intent games = new Intent(this, GameActivity.class);
				games.putExtra("edition", mEditions.getInt(mEditions.getColumnIndex(Editions.INDEX)));
				games.putExtra("pos", mPager.getCurrentItem());
				games.putExtra(APIConstants.ARG_EDITION_ID, mEditions.getString(mEditions.getColumnIndex(Editions._ID)));
				startActivity(games);
			}
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, Editions.CONTENT_URI, null, null, null,
				Editions.INDEX + " ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mEditions = data;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mEditions = null;
		mAdapter.notifyDataSetChanged();
	}

	private class EditionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mEditions == null ? 0 : mEditions.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are built again from the new cursor.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			mEditions.moveToPosition(position);
			View page = getLayoutInflater().inflate(R.layout.edition_page, container, false);

			EditionView editionView = (EditionView) page.findViewById(R.id.edition_view);
			// The cover fills the view so the article regions match its tiles.
			editionView.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					COVER_URL + mEditions.getString(mEditions.getColumnIndex(Editions.THUMB_URL)),
					editionView.mImageView, mOptions, editionView);

			// A tap on an article of the cover opens it in the reader.
			final int editionIndex = mEditions.getInt(mEditions.getColumnIndex(Editions.INDEX));
			final String editionId = mEditions.getString(mEditions.getColumnIndex(Editions._ID));
			final String editionDate = mEditions.getString(mEditions.getColumnIndex(Editions.EDITIONDATE));
			editionView.setOnArticleClickListener(new EditionView.OnArticleClickListener() {
				@Override
				public void onArticleClick(View view, int index) {
					Intent intent = new Intent(HomeActivity.this, DetailActivity.class);
					intent.putExtra(APIConstants.ARG_ARTICLE_INDEX, index);
					intent.putExtra(APIConstants.ARG_EDITION_INDEX, editionIndex);
					intent.putExtra(APIConstants.ARG_EDITION_ID, editionId);
					intent.putExtra(APIConstants.ARG_EDITION_DATE_TEXT, editionDate);
					startActivity(intent);
				}
			});

			TextView date = (TextView) page.findViewById(R.id.edition_date);
			date.setText(mEditions.getString(mEditions.getColumnIndex(Editions.EDITIONDATE)));

			NewsBiteView newsBiteView = (NewsBiteView) page.findViewById(R.id.news_bite);
			String newsBites = mEditions.getString(mEditions.getColumnIndex(Editions.NEWS_BITE_STR));
			if (newsBites != null) {
				newsBiteView.setNewsBites(newsBites);
			} else {
				newsBiteView.setVisibility(View.GONE);
			}

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
