/*
 * Shows one button that logs the user either in or out, plus a greeting chosen by whether a login
 * token is stored. The button's label doubles as its state: onActivityCreated sets the label from
 * the token, and the click handler compares the label to pick an action. Logout clears the stored
 * login flags, broadcasts the change locally, opens LoginActivity and resets the
 * question-availability flag on every article row. Login only opens LoginActivity.
 */
package com.prirovo.leprogres.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovo.leprogres.LoginActivity;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.views.SAutoBgButton;

public class LoginFragment extends BaseFragment{

	public static LoginFragment getInstance(Bundle bundle){
		
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setArguments(bundle);
		return loginFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		final SAutoBgButton logInOutButton = (SAutoBgButton)getView().findViewById(R.id.log);
		TextView text = (TextView)getView().findViewById(R.id.txt);
		
		// A token counts as present only when it is non-null and non-empty.
		if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0) {
			// This padded label must match the string compared in onClick exactly, spaces
			// included. Otherwise a click takes the login branch.
			logInOutButton.setText("     Tap to Logout     ");
			text.setText("Come back\n soon!");
		} else {
			logInOutButton.setText("      Tap to Login      ");
			text.setText("Hello!");
		}

		logInOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (logInOutButton.getText().toString().equals("     Tap to Logout     ")) {
					PrefrenceUtils.saveLoginToken(null);
					PrefrenceUtils.setSkip(false);
					PrefrenceUtils.setTeacher(false);
					
					// Local receivers registered for ACTION_ON_LOGIN_CHANGED are told about the
					// logout before LoginActivity is started.
					Intent brodcastIntent = new Intent(Constants.ACTION_ON_LOGIN_CHANGED);
					LocalBroadcastManager.getInstance(sActivityInstance).sendBroadcast(brodcastIntent);
				
					Intent logoutintent = new Intent(sActivityInstance, LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
					// LoginActivity in the task instead of stacking another copy on top.
					logoutintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sActivityInstance.startActivity(logoutintent);
					sActivityInstance.overridePendingTransition(R.anim.push_up_in, R.anim.stay);

					// The null selection updates every article row, setting
					// ARTICLE_QUESTIONS_AVAIL to "0".
					ContentValues values = new ContentValues();
					values.put(NewsOMeticContract.Articles.ARTICLE_QUESTIONS_AVAIL,"0");
					NewsOMeticApplication.getInstance().getContentResolver()
							.update(NewsOMeticContract.Articles.CONTENT_URI,values, null, null);

				} else {
					Intent loginIntent = new Intent(sActivityInstance,
							LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sActivityInstance.startActivity(loginIntent);
					sActivityInstance.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
				}
			}
		});
	}


}
