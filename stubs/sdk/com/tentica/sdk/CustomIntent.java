// Stand-in for the intent-ads SDK (com.tentica.sdk): no ad is cached or shown; the given intent is
// started just as it is.
package com.tentica.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CustomIntent {
	private static final String TAG = "CustomIntent";

	/**
	 * How a chooser would be laid out. With no ads shown, only logged.
	 */
	public static class Options {
		public String[] preferredApps;
		public int numberOfAppsToShow;
	}

	public static void cacheAds(Activity act) {
		Log.d(TAG, "no ads to cache");
	}

	public static void startActivity(Activity act, Intent intent) {
		act.startActivity(intent);
	}

	public static void startActivity(Activity act, Intent intent, Options options) {
		Log.d(TAG, "showing up to " + options.numberOfAppsToShow + " apps");
		act.startActivity(intent);
	}

	public static void startActivityForResult(Activity act, Intent intent, int requestCode) {
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * No app is ever advertised here, so there is nothing to check.
	 */
	public static void checkIfAdvertisedAppWasInstalled(Context ctx) {
		Log.d(TAG, "no advertised apps");
	}
}
