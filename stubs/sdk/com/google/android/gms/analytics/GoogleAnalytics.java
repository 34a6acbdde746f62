// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics): no hit leaves the
// device; trackers keep and log what they are sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	/**
	 * One instance per process, whatever context asks for it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context ctx) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
	}
}
