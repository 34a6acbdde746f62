/*
 * Builds the app's tracker: a MultiTracker holding only a GoogleAnalyticsTracker for the given
 * context.
 */
package com.drabezo.mobileapp.analytics;

import android.content.Context;

public class TrackerFactory {
	
	public static Tracker createTracker(Context c) {		
		Tracker gaTracker = new GoogleAnalyticsTracker(c);
		Tracker[] trackers = { gaTracker};
		return new MultiTracker(trackers);
	}
	
}
