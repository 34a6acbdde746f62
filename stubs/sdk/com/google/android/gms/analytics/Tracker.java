// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics): send() keeps each hit
// in sentHits and logs it, instead of sending it to the analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private static final String TAG = "GoogleAnalytics";

	/**
	 * Every hit sent by any tracker, oldest first. Each entry is a copy of the sent map with the
	 * tracker's id under "trackingId".
	 */
	public static final List<Map<String, String>> sentHits =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		hit.put("trackingId", trackingId);
		sentHits.add(hit);
		Log.i(TAG, "hit: " + hit);
	}
}
