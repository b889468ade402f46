package com.prirovo.leprogres;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.prirovo.leprogres.api.APIConstants.NewsApiTypes;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.HtmlHandler;
import com.prirovo.leprogres.api.HtmlResponse;
import com.prirovo.leprogres.ui.TeacherLoginFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Superclass of the app's screens: the shared alerts, the dialog that HomeActivity and the
 * adult-check fragments share, and the id of the layout's overlay container.
 */
public class BaseActivity extends FragmentActivity {

	/** This activity, set before a subclass's onCreate code runs. */
	protected FragmentActivity sActivityInstance;
	public Dialog dialog;
	/** Set right before finish() to leave without the closing transition. */
	public boolean mIsAnimDisabled;
	/** Id of a ViewGroup in the current layout for overlays. */
	protected int container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sActivityInstance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		super.finish();
		if (mIsAnimDisabled) {
			overridePendingTransition(0, 0);
		}
	}

	public void AlertBox(String title, String msg) {
		ExceptionAlert(title, msg, null);
	}

	public void ExceptionAlert(String title, String msg) {
		ExceptionAlert(title, msg, null);
	}

	public void ExceptionAlert(String title, String msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, ok).show();
	}

	public void ExceptionAlert(String title, String msg, int positiveTextRes, int negativeTextRes,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveTextRes, listener)
				.setNegativeButton(negativeTextRes, listener).show();
	}

	/** A parent past the adult check signs up with an e-mail address, in the overlay container. */
	public void lauchParentLogin() {
		getSupportFragmentManager().beginTransaction().add(container, new TeacherLoginFragment()).commit();
	}

	/**
	 * Asks the server how many editions this device has read and keeps the count. A failed or
	 * unreadable answer leaves the stored count as it was.
	 */
	public class getEditionCount extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());
			try {
				final Map<String, String> requestParams = new LinkedHashMap<String, String>();
				requestParams.put("device_id", Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID));
				HtmlResponse response = (HtmlResponse) apiExecutor.executeAndGet(
						NewsApiTypes.EDITION_COUNT.url, requestParams,
						new HtmlHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.EDITION_COUNT),
						APIExecutor.RequestType.GET);
				PrefrenceUtils.setEditionCount(new JSONObject(response.html).getInt("count"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				apiExecutor.release();
			}
			return null;
		}
	}
}
