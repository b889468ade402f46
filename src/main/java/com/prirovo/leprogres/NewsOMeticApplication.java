/*
 * Initialises the app-wide libraries once per process in onCreate, in this order: the image loader
 * with its default configuration, the sound manager, then Parse. It also holds the Analytics
 * trackers, each created on first request and cached per TrackerName, and a drawing stack that
 * screens can store and read back for as long as the process lives.
 */
package com.prirovo.leprogres;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.prirovo.leprogres.utils.SoundManager;
import com.prirovo.leprogres.views.PaintObject;

import java.util.HashMap;
import java.util.Stack;

/**
 * The app's Application: its instance is the Context that the preferences, the contract and the
 * file storage read in static code, so it is set first.
 */
public class NewsOMeticApplication extends Application {

	private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	private static final String ANALYTICS_PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	private static NewsOMeticApplication sInstance;

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Stack<PaintObject> mDrawingStack;

	public static NewsOMeticApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and the library setup, so that any code those calls reach
		// can already use getInstance.
		sInstance = this;
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SoundManager.getInstance(this).initSounds(this);
		Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
	}

	/**
	 * Synchronized so that concurrent callers share one cached tracker per name. Every name uses
	 * the same property id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}

	public Stack<PaintObject> getDrawingStack() {
		return mDrawingStack;
	}

	public void setDrawingStack(Stack<PaintObject> drawingStack) {
		mDrawingStack = drawingStack;
	}
}
