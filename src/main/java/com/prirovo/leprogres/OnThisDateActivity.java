/*
 * Runs a guess-the-year quiz for one timeline item: it shows a dated description and an image,
 * puts three shuffled years on buttons and checks the one the user presses. When the device is
 * online, AsyncTaskRunner fetches the item from the API, caches it in the TimeLines content
 * provider and passes it to setData on the UI thread. Offline, an asynchronous query on that table
 * fills the same timeLine field through onQueryComplete. A wrong answer locks the buttons and the
 * back arrow until the fail sound ends, or one second later through the handler when sound is off.
 * A right answer keeps the buttons locked and draws the year as digit images.
 */
package com.prirovo.leprogres;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.TimeLineHandler;
import com.prirovo.leprogres.api.TimeLineResponse;
import com.prirovo.leprogres.model.TimeLine;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.NotifyingAsyncQueryHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnThisDateActivity extends BaseActivity implements
		View.OnClickListener, APIConstants,
		NotifyingAsyncQueryHandler.AsyncQueryListener {

	/**
	 * mMonth holds the month picture, mDate1 and mDate2 the two day digits, and mYear1 to mYear4
	 * the year digits; setDate and setYear fill them.
	 */
	private ImageView mBack, mHome, mBuzz1, mBuzz2, mBuzz3, mQuesImg, mMonth,
			mDate1, mDate2, mYear1, mYear2, mYear3, mYear4;
	private TextView mDescTxt, mYearTxt1, mYearTxt2, mYearTxt3;
	private DisplayImageOptions mOptionsImage;
	/**
	 * Taken from the intent, -1 when absent; it is sent as PARAM_EDITION for past timelines and is
	 * the Edition_Index key of the cached row.
	 */
	private int edition = -1;
	private TimeLine timeLine;
	private String BASE_URL = "http://cache.kidsnews.example/dynamicv2/content";
	/**
	 * One player is reused for every clip and released in onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * True while a wrong-answer lockout is pending; the handler and onPause restore the buttons
	 * only while it is set, and each clears it so the restore runs once.
	 */
	private boolean isfail = false;
	/**
	 * 0 selects the current-timeline endpoint; any other value selects the past timeline for
	 * edition.
	 */
	private int position;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onthisdate);
		edition = getIntent().getIntExtra("edition", -1);
		position = getIntent().getIntExtra("pos", 0);
		init();
		mOptionsImage = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Online fetches fresh data; offline reads the cached copy, with token 103 matching the
		// check in onQueryComplete.
		if (Utils.isConnectingToInternet(this))
			new AsyncTaskRunner().execute();
		else {

			NotifyingAsyncQueryHandler asyncHandler = new NotifyingAsyncQueryHandler(
					getContentResolver(), this);
			// The string concatenation turns a missing ARG_EDITION_ID extra into the text "null"
			// rather than a null selection argument.
			asyncHandler.startQuery(103, null,
					NewsOMeticContract.TimeLines.CONTENT_URI,
					null,
					"Edition_Id=?",
					new String[] { getIntent()
							.getStringExtra(ARG_EDITION_ID) + "" }, null);
		}

	}

	/**
	 * Reached only when the offline query finds no cached row; OK just dismisses the dialog.
	 */
	private void alert() {
		new AlertDialog.Builder(this)
				.setMessage("Unable to load timeline")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mHome = (ImageView) findViewById(R.id.home);
		mHome.setOnClickListener(this);
		mYearTxt1 = (TextView) findViewById(R.id.ans1);
		mYearTxt2 = (TextView) findViewById(R.id.ans2);
		mYearTxt3 = (TextView) findViewById(R.id.ans3);
		mDescTxt = (TextView) findViewById(R.id.ques_text);
		mBuzz1 = (ImageView) findViewById(R.id.buzz1);
		mBuzz2 = (ImageView) findViewById(R.id.buzz2);
		mBuzz3 = (ImageView) findViewById(R.id.buzz3);
		mBuzz1.setOnClickListener(this);
		mBuzz2.setOnClickListener(this);
		mBuzz3.setOnClickListener(this);
		mQuesImg = (ImageView) findViewById(R.id.ques_image);
		mMonth = (ImageView) findViewById(R.id.month);
		mDate1 = (ImageView) findViewById(R.id.date1);
		mDate2 = (ImageView) findViewById(R.id.date2);
		mYear1 = (ImageView) findViewById(R.id.year1);
		mYear2 = (ImageView) findViewById(R.id.year2);
		mYear3 = (ImageView) findViewById(R.id.year3);
		mYear4 = (ImageView) findViewById(R.id.year4);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"HighlanderStd-Bold.otf");
		mDescTxt.setTypeface(face);
		mYearTxt1.setTypeface(face);
		mYearTxt2.setTypeface(face);
		mYearTxt3.setTypeface(face);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home:
			Intent i = new Intent(this, HomeActivity.class);
			// CLEAR_TOP returns to an existing HomeActivity and drops the activities above it;
			// finish then removes this one too.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.buzz1:
			// A click before the timeline has loaded does nothing.
			if (timeLine != null) {
				String ans = mYearTxt1.getText().toString();
				// The label text is compared to the correct year as strings, so "1969" matches
				// only "1969"; on a match parseInt needs a numeric year to draw its digits.
				if (ans.equals(timeLine.getYear())) {
					mBuzz1.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz1.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();

				}
				// Disabling after either outcome blocks a second guess; only the fail path enables
				// the buttons again.
				disableButtons();
			}
			break;
		case R.id.buzz2:
			if (timeLine != null) {
				String ans = mYearTxt2.getText().toString();
				if (ans.equals(timeLine.getYear())) {
					mBuzz2.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz2.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();
				}
				disableButtons();
			}
			break;
		case R.id.buzz3:
			if (timeLine != null) {
				String ans = mYearTxt3.getText().toString();
				if (ans.equals(timeLine.getYear())) {
					mBuzz3.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz3.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();
				}
				disableButtons();
			}
			break;
		}
	}

	private void showToast() {
		// Back stays disabled during the lockout and is enabled again by the same paths that reset
		// the buttons.
		mBack.setEnabled(false);
		Toast toast = Toast.makeText(this, "Oops essaie encore",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void setData() {
		// Missing or empty text counts as no data, so all three buttons stay disabled.
		if (timeLine != null && timeLine.getText().length() > 0) {
			List<String> list = new ArrayList<String>();
			list.add(timeLine.getYear());
			list.add(timeLine.getYear1());
			list.add(timeLine.getYear2());
			// Shuffling puts the correct year on a random button; for example [1969, 1972, 1965]
			// may become [1972, 1969, 1965], which puts the answer on the second button.
			Collections.shuffle(list);
			for (int i = 0; i < list.size(); i++) {
				switch (i) {
				case 0:
					mYearTxt1.setText(list.get(i));
					break;
				case 1:
					mYearTxt2.setText(list.get(i));
					break;
				case 2:
					mYearTxt3.setText(list.get(i));
					break;
				}
			}
			mDescTxt.setText(timeLine.getText());
			// The image address is BASE_URL, a path separator and the image name; the options
			// cache it in memory and on disc.
			ImageLoader.getInstance().displayImage(
					BASE_URL + File.separator + timeLine.getImageName(),
					mQuesImg, mOptionsImage);
			// Day must be a numeric string or parseInt throws.
			setDate(Integer.parseInt(timeLine.getDay()), timeLine.getMonth());
		} else {
			disableButtons();
		}
	}

	private void disableButtons() {
		mBuzz1.setEnabled(false);
		mBuzz2.setEnabled(false);
		mBuzz3.setEnabled(false);

	}

	private void enableButtons() {
		mBuzz1.setEnabled(true);
		mBuzz2.setEnabled(true);
		mBuzz3.setEnabled(true);

	}

	/**
	 * @param songName
	 */
	private void playSound(final String songName) {
		if (PrefrenceUtils.isSoundOn()) {

			// Setting the flag before playback lets onPause end the lockout if the clip is cut
			// short.
			if (songName.equals("fail.mp3"))
				isfail = true;
			try {

				AssetFileDescriptor afd = getAssets().openFd(songName);
				// reset returns the shared player to its idle state so a new data source can be
				// set after an earlier clip.
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// Only the fail clip ends the lockout; when the win clip ends, the buttons
						// stay disabled.
						if (songName.equals("fail.mp3")) {
							isfail = false;
							enableButtons();
							mBack.setEnabled(true);
							mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
							mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
							mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (songName.equals("fail.mp3")) {
			isfail = true;
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Runs on the main thread; if onPause has already reset the buttons, isfail is false and the
	 * message does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isfail) {
				enableButtons();
				mBack.setEnabled(true);
				mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
				mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
				mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
				isfail = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A month name that matches none of these French names leaves mMonth unchanged; August is
	 * accepted with or without the accent.
	 */
	private void setDate(int day, String month) {
		// For example, day 7 gives tens 0 and units 7, drawn as num_0 and num_7; day 25 gives
		// num_2 and num_5.
		int dayTens = day / 10;
		int dayUnits = day % 10;

		if (month.equals("Janvier")) {
			mMonth.setImageResource(R.drawable.jan);
		} else if (month.equals("Février")) {
			mMonth.setImageResource(R.drawable.feb);
		} else if (month.equals("Mars")) {
			mMonth.setImageResource(R.drawable.march);
		} else if (month.equals("Avril")) {
			mMonth.setImageResource(R.drawable.april);
		} else if (month.equals("Mai")) {
			mMonth.setImageResource(R.drawable.may);
		} else if (month.equals("Juin")) {
			mMonth.setImageResource(R.drawable.jun);
		} else if (month.equals("Juillet")) {
			mMonth.setImageResource(R.drawable.jul);
		} else if (month.equals("Août") || month.equals("Aout")) {
			mMonth.setImageResource(R.drawable.aug);
		} else if (month.equals("Septembre")) {
			mMonth.setImageResource(R.drawable.sep);
		} else if (month.equals("Octobre")) {
			mMonth.setImageResource(R.drawable.oct);
		} else if (month.equals("Novembre")) {
			mMonth.setImageResource(R.drawable.nov);
		} else if (month.equals("Décembre")) {
			mMonth.setImageResource(R.drawable.dec);
		}
		// digit images are looked up by name: drawable/num_0 .. num_9
		String uri = "drawable/num_" + dayTens;
		// getIdentifier resolves the name inside this app's package and returns 0 when no such
		// drawable exists.
		int imageResource = getResources().getIdentifier(uri, null,
				getPackageName());
		mDate1.setImageResource(imageResource);
		uri = "drawable/num_" + dayUnits;
		imageResource = getResources()
				.getIdentifier(uri, null, getPackageName());
		mDate2.setImageResource(imageResource);
		// The date frame is shown only once the month and digits are set.
		findViewById(R.id.leImageView).setVisibility(View.VISIBLE);
	}

	private void setYear(int year) {
		// For example, 1969 gives 1, 9, 6, 9 and is drawn as num_1 num_9 num_6 num_9; a year below
		// 1000 gets a leading num_0.
		int thousands = year / 1000;
		int hundreds = (year % 1000) / 100;
		int tens = (year % 100) / 10;
		int units = (year % 10);
		String uri = "drawable/num_" + thousands;
		int imageResource = getResources().getIdentifier(uri, null,
				getPackageName());
		mYear1.setImageResource(imageResource);
		uri = "drawable/num_" + hundreds;
		imageResource = getResources()
				.getIdentifier(uri, null, getPackageName());
		mYear2.setImageResource(imageResource);
		uri = "drawable/num_" + tens;
		imageResource = getResources()
				.getIdentifier(uri, null, getPackageName());
		mYear3.setImageResource(imageResource);

		uri = "drawable/num_" + units;
		imageResource = getResources()
				.getIdentifier(uri, null, getPackageName());
		mYear4.setImageResource(imageResource);
	}

	/**
	 * Does the request and the caching off the main thread, then sets timeLineRes and exception
	 * for onPostExecute to read.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String resp;
		APIExecutor apiExecutor;
		TimeLineResponse timeLineRes;

		/**
		 * 0 means no error, 1 an APIHandlingException (shown as a parsing error) and 2 an
		 * IOException (shown as a network error).
		 */
		int exception = 0;

		@Override
		protected String doInBackground(String... params) {
			

			apiExecutor = new APIExecutor(OnThisDateActivity.this);

			Map<String, String> param = new LinkedHashMap<String, String>();
			param.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
			try {
				if (position == 0) {
					timeLineRes = (TimeLineResponse) apiExecutor.executeAndGet(
							NewsApiTypes.CURRENT_TIMELINE.url, param,
							new TimeLineHandler(OnThisDateActivity.this,
									NewsApiTypes.CURRENT_TIMELINE),
							APIExecutor.RequestType.GET);
				} else {
					param.put(PARAM_EDITION, edition + "");
					timeLineRes = (TimeLineResponse) apiExecutor.executeAndGet(
							NewsApiTypes.PAST_TIMELINE.url, param,
							new TimeLineHandler(OnThisDateActivity.this,
									NewsApiTypes.PAST_TIMELINE),
							APIExecutor.RequestType.GET);
				}
				// Caching runs on the background thread, so the content provider write is done
				// before the UI update.
				insertTimeLineInDB(timeLineRes.getTimeLine());
			} catch (APIHandlingException e) {
				exception = 1;
				e.printStackTrace();
			} catch (IOException e) {
				exception = 2;
				e.printStackTrace();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {

			// The executor is released after either outcome.
			apiExecutor.release();
			if (timeLineRes != null) {
				
				timeLine = timeLineRes.getTimeLine();
				setData();
			} else {
				// When there is no response and exception is still 0, no alert is shown.
				switch (exception) {
				case 1:
					ExceptionAlert(getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2:
					ExceptionAlert(getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			

		}
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {

		// Only the first row is read; the column names match those written by insertTimeLineInDB.
		if (token == 103) {
			if (cursor != null && cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				timeLine = new TimeLine();
				timeLine.setText(cursor.getString(cursor
						.getColumnIndex("TimeLine_Text")));
				timeLine.setDay(cursor.getString(cursor
						.getColumnIndex("TimeLine_Day")));

				timeLine.setMonth(cursor.getString(cursor
						.getColumnIndex("TimeLine_Month")));
				timeLine.setImageName(cursor.getString(cursor
						.getColumnIndex("TimeLine_Image_Url")));

				timeLine.setYear(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year")));
				timeLine.setYear1(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year1")));
				timeLine.setYear2(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year2")));
				setData();

			} else {
				alert();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void insertTimeLineInDB(TimeLine timeline) {

		// Deleting first keeps at most one cached row per edition index, since each fetch inserts
		// a new row.
		getContentResolver().delete(NewsOMeticContract.TimeLines.CONTENT_URI,
				"Edition_Index=?",
				new String[] { "" + edition });
		ContentValues values = new ContentValues();
		values.put("Edition_Index", edition);
		// Edition_Id is the column the offline query filters on.
		values.put("Edition_Id", getIntent()
				.getStringExtra(ARG_EDITION_ID));
		values.put("TimeLine_Text",
				timeline.getText());
		values.put("TimeLine_Day",
				timeline.getDay());
		values.put("TimeLine_Month",
				timeline.getMonth());
		values.put("TimeLine_Image_Url",
				timeline.getImageName());
		values.put("TimeLine_Year",
				timeline.getYear());
		values.put("TimeLine_Year1",
				timeline.getYear1());
		values.put("TimeLine_Year2",
				timeline.getYear2());
		

		getContentResolver().insert(NewsOMeticContract.TimeLines.CONTENT_URI, values);
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stopping means the completion listener will not fire, so the lockout is ended here
		// instead.
		if (mp != null && mp.isPlaying()) {

			mp.stop();
		}
		if (isfail) {
			enableButtons();
			mBack.setEnabled(true);
			mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
			mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
			mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
			isfail = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}
}
