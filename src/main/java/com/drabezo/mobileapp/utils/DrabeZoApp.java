/*
 * Sets up process-wide state when the application starts. SharedPrefs comes first, then the static
 * context and the app's Tracker. A single Google Analytics tracker is built from that context on
 * first request.
 */
package com.drabezo.mobileapp.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.drabezo.mobileapp.analytics.GoogleAnalyticsTracker;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;

/**
 * The application. Preferences are set up first, since every SharedPrefs call needs them; then the
 * context and tracker for code that runs without an activity.
 */
public class DrabeZoApp extends Application {
	public static Context ctx;
	public static Tracker trk;

	private static com.google.android.gms.analytics.Tracker gaTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPrefs.initialize(this);
		ctx = this;
		trk = TrackerFactory.createTracker(this);
	}

	/**
	 * The Google Analytics tracker every GoogleAnalyticsTracker shares. Made on first use.
	 */
	public static synchronized com.google.android.gms.analytics.Tracker getTracker() {
		if (gaTracker == null) {
			// Relies on ctx, which only onCreate sets. Synchronized so that two first calls at
			// once build only one tracker.
			gaTracker = GoogleAnalytics.getInstance(ctx).newTracker(GoogleAnalyticsTracker.API_KEY);
		}
		return gaTracker;
	}
}
