/*
 * Static helpers for connectivity, screen width and the profile's age.
 */
package com.prirovo.leprogres.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

public class Utils {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null connectivity service counts as offline.
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return info != null && info.isConnected();
	}

	public static int displayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Whole years since the current profile's birth date.
	 */
	public static String getAge() {
		Calendar dob = Calendar.getInstance();
		dob.setTimeInMillis(PrefrenceUtils.getUserDOB());
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		// The year difference drops by one when today's day of the year comes before the birth
		// date's. Born on day 200 of 2010, on day 150 of 2020 the result is 9.
		if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return String.valueOf(age);
	}
}
