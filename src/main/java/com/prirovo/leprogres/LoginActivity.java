/*
 * Signing in runs in three steps. onClick starts LoginAsync with the two field texts.
 * doInBackground posts them and returns the parsed Login or null. onPostExecute, back on the UI
 * thread, either stores the session or shows one of three alerts. The exception field is how the
 * background step tells the UI step why it returned null. NewsApiTypes and the PARAM_ and ACTION_
 * names are reached through implementing APIConstants.
 */
package com.prirovo.leprogres;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.LoginAuthHandler;
import com.prirovo.leprogres.api.LoginResponse;
import com.prirovo.leprogres.model.Login;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sign-in screen: posts the user name and password to the login endpoint, keeps the token, name
 * and role of an "authenticated":"true" answer, sends the login broadcast and closes.
 */
public class LoginActivity extends BaseActivity implements APIConstants, View.OnClickListener {
	private EditText mUserName, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_forgot_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The field texts are read here on the UI thread, and each tap creates and runs a new
			// task.
			new LoginAsync().execute(mUserName.getText().toString(), mPassword.getText().toString());
			break;
		case R.id.btn_forgot_password:
			startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			break;
		}
	}

	private class LoginAsync extends AsyncTask<String, Void, Login> {
		// 1 = parsing failure, 2 = network failure
		int exception = 0;

		@Override
		protected Login doInBackground(String... param) {
			Map<String, String> loginParams = new LinkedHashMap<String, String>();
			loginParams.put(PARAM_USERNAME, param[0]);
			loginParams.put(PARAM_PASSWORD, param[1]);
			// The executor is released in finally, whether the request returns, throws one of the
			// two caught exceptions or throws anything else.
			APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());
			try {
				return ((LoginResponse) apiExecutor.executeAndGet(NewsApiTypes.LOGIN_AUTH_URL.url, loginParams,
						new LoginAuthHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.LOGIN_AUTH_URL),
						APIExecutor.RequestType.POST)).getLoginValues();
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
			} finally {
				apiExecutor.release();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Login login) {
			// Any other outcome with no exception recorded falls through to the wrong-password
			// alert, such as a null Login or an authentication value other than exactly "true".
			if (login != null && "true".equals(login.authentication)) {
				PrefrenceUtils.saveLoginToken(login.token);
				PrefrenceUtils.setLoginUserName(login.username);
				// Role matching is exact and case-sensitive. For a role of "Teacher", "admin" or
				// null, both flags end up false.
				PrefrenceUtils.setTeacher("teacher".equals(login.role));
				PrefrenceUtils.setStudent("student".equals(login.role));
				LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(ACTION_ON_LOGIN_CHANGED));
				finish();
			} else if (exception == 1) {
				ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
			} else if (exception == 2) {
				ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
			} else {
				ExceptionAlert(getString(R.string.error), getString(R.string.login_wrong_password));
			}
		}
	}
}
