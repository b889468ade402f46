/*
 * Shows a three-button rating screen for an article and sends the chosen vote to a server. Rating
 * sounds are loaded into the SoundManager singleton in onStart, played on a button press, stopped
 * in onStop and unloaded in onDestroy. A press shows a progress dialog, records the vote in mVote,
 * highlights that button and starts RateResposeAsync. That task reads the article index and
 * edition from the fragment arguments and posts them with the vote off the UI thread.
 * onPostExecute dismisses the dialog, then either re-applies the highlight or shows the alert
 * matching the failure code the background step set.
 */
package com.prirovo.leprogres.ui;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.utils.SoundManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RateFragment extends BaseFragment implements APIConstants,
		OnClickListener {
	public static final String TAG = "RateFragment";
	private Button btnAwesome, btnOk, btnStinks;
	private ProgressDialog progressDialog;
	private RateResposeAsync mRateResposeAsync;
	/**
	 * Stream id returned by the last playSound call; it stays 0 until a rating button is pressed,
	 * and stopSound passes it on as it is.
	 */
	private int playId;
	/**
	 * Vote sent to the server: "3" for awesome, "2" for ok, "1" for stinks. It is set on the UI
	 * thread before execute, so doInBackground sees the value.
	 */
	private String mVote;

	/**
	 * The arguments must carry the article index and edition id that doInBackground reads. A
	 * missing index is sent as "0", and a missing edition as the string "null", because null + ""
	 * yields that text.
	 */
	public static RateFragment getInstance(Bundle args) {
		RateFragment fragment = new RateFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each rating sound is registered under its own key so onClick can play it by that key and
		// unLoadSound can release it.
		SoundManager
				.getInstance(sActivityInstance.getApplicationContext())
				.loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME,
						R.raw.awesome);
		SoundManager.getInstance(sActivityInstance.getApplicationContext())
				.loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_GOOD, R.raw.good);
		SoundManager
				.getInstance(sActivityInstance.getApplicationContext())
				.loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_STINKS,
						R.raw.stinks);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rate_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Typeface HighlanderFont = Typeface.createFromAsset(getActivity()
				.getAssets(), "HighlanderStd-Bold.otf");
		((TextView) getView().findViewById(R.id.title))
				.setTypeface(HighlanderFont);
		((TextView) getView().findViewById(R.id.txt_awesome))
				.setTypeface(HighlanderFont);
		((TextView) getView().findViewById(R.id.txt_ok))
				.setTypeface(HighlanderFont);
		((TextView) getView().findViewById(R.id.txt_stinks))
				.setTypeface(HighlanderFont);
		ImageView imgClose = (ImageView) getView()
				.findViewById(R.id.img_close);
		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close and rate images both dismiss the screen the same way: commit a removal
				// of this fragment, then pop the last back-stack entry.
				sActivityInstance.getSupportFragmentManager()
						.beginTransaction().remove(RateFragment.this).commit();
				sActivityInstance.getSupportFragmentManager().popBackStack();
			}
		});

		ImageView imgRate = (ImageView) getView().findViewById(R.id.img_rate);
		imgRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sActivityInstance.getSupportFragmentManager()
						.beginTransaction().remove(RateFragment.this).commit();
				sActivityInstance.getSupportFragmentManager().popBackStack();

			}
		});

		// app rating buttons
		btnAwesome = (Button) getView().findViewById(R.id.btn_awesome);
		btnOk = (Button) getView().findViewById(R.id.btn_ok);
		btnStinks = (Button) getView().findViewById(R.id.btn_stinks);

		btnAwesome.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnStinks.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every case runs the same steps in order: dialog, vote value, sound, highlight, task. The
		// highlight is set at once, so the press shows before the server answers.
		switch (v.getId()) {
		case R.id.btn_awesome:
			// The dialog cannot be cancelled. It stays up until onPostExecute dismisses it when
			// the upload finishes, or onDestroy when the screen goes first.
			progressDialog = ProgressDialog.show(sActivityInstance, "", "");
			progressDialog.setCancelable(false);
			mVote = "3";
			playId = SoundManager.getInstance(
					sActivityInstance.getApplicationContext()).playSound(
					SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME, 1f);
			btnAwesome.setBackgroundResource(R.drawable.btn_awesome_selected);
			btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
			btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
			// A fresh task is built on every press because an AsyncTask instance can be executed
			// only once.
			mRateResposeAsync = new RateResposeAsync();
			mRateResposeAsync.execute();
			break;
		case R.id.btn_ok:
			progressDialog = ProgressDialog.show(sActivityInstance, "", "");
			progressDialog.setCancelable(false);
			mVote = "2";
			playId = SoundManager.getInstance(
					sActivityInstance.getApplicationContext()).playSound(
					SoundManager.Sounds.NEWSOMETIC_RATE_GOOD, 1f);
			btnOk.setBackgroundResource(R.drawable.btn_ok_selected);
			btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
			btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
			mRateResposeAsync = new RateResposeAsync();
			mRateResposeAsync.execute();
			break;
		case R.id.btn_stinks:
			progressDialog = ProgressDialog.show(sActivityInstance, "", "");
			progressDialog.setCancelable(false);
			mVote = "1";
			playId = SoundManager.getInstance(
					sActivityInstance.getApplicationContext()).playSound(
					SoundManager.Sounds.NEWSOMETIC_RATE_STINKS, 1f);
			btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
			btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
			btnStinks.setBackgroundResource(R.drawable.btn_stinks_selected);
			mRateResposeAsync = new RateResposeAsync();
			mRateResposeAsync.execute();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Called from onStop, so a rating sound that is still playing ends when the screen leaves
	 * view.
	 */
	public void stopSound(){
		SoundManager.getInstance(sActivityInstance.getApplicationContext()).stopSound(playId);
	}
	
	public void unLoadSound() {
		SoundManager.getInstance(sActivityInstance.getApplicationContext())
				.unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME);
		SoundManager.getInstance(sActivityInstance.getApplicationContext())
				.unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_GOOD);
		SoundManager.getInstance(sActivityInstance.getApplicationContext())
				.unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_STINKS);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unLoadSound();
		// A rotation destroys the screen while a vote may still be sending: its dialog goes too.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopSound();

	}	
	
	/**
	 * 
	 * Store App Rating to Server
	 * 
	 */
	private class RateResposeAsync extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Failure code read by onPostExecute: 0 none, 1 for APIHandlingException, 2 for
		 * IOException. It is written on the background thread before the result is delivered.
		 */
		int exception = 0;

		@SuppressWarnings("unused")
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag = true;
			// LinkedHashMap keeps the parameters in insertion order: device, article, edition,
			// vote, sex. For example, index 4, edition "e1" and an awesome press send article "4",
			// edition "e1", vote "3"; sex is always "0".
			Map<String, String> rateParams = new LinkedHashMap<String, String>();
			rateParams.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
			rateParams.put(PARAM_ARTICLE, getArguments().getInt(ARG_ARTICLE_INDEX, 0)
					+ "");
			rateParams.put(PARAM_EDITION, getArguments().getString(ARG_EDITION_ID)
					+ "");
			rateParams.put(PARAM_VOTE, mVote);
			rateParams.put(PARAM_SEX, "0");

			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				// The response is not read, so the vote counts as stored whenever this call
				// returns without a caught exception.
				executor.execute(NewsApiTypes.VOTE.url, rateParams);
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;
				flag = false;
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
				exception = 2;
			} finally {
				// The executor is released whether the request succeeds or throws.
				executor.release();
			}

			// True unless one of the two caught exceptions occurred; each catch also records its
			// own code before returning false.
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			super.onPostExecute(flag);
			// The dialog is dismissed first, whatever the result, so the non-cancellable dialog
			// never outlives the request.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success the same backgrounds onClick set for mVote are applied again, which keeps
			// the chosen button marked.
			if (flag != null && flag) { // working fine
				if (mVote.equals("3")) { // for awesome
					btnAwesome.setBackgroundResource(R.drawable.btn_awesome_selected);
					btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
					btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
				} else if (mVote.equals("2")) { // for ok
					btnOk.setBackgroundResource(R.drawable.btn_ok_selected);
					btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
					btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
				} else if (mVote.equals("1")) { // for stinks
					btnAwesome
							.setBackgroundResource(R.drawable.btn_rating_awesome);
					btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
					btnStinks
							.setBackgroundResource(R.drawable.btn_stinks_selected);
				}
			} else if (isAdded()) { // failure case
				// Each failure code maps to its own alert title and message. A fragment that
				// has left its activity (after a rotation) shows none.
				switch (exception) {
				case 0: // nothing
					break;
				case 1: // parsing exception
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2: // network issue
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}

			}
		}

	}

}
