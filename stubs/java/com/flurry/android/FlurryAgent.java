/*
 * Stand-in for the Flurry analytics agent (the agents served now lack the app's
 * onStartSession(Context, String)): records nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
