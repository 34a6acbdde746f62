// Stand-in for the ironSource MobileCore ad SDK (com.ironsource.mobilcore): no ad is fetched or
// shown. The units named at init count as ready, ready listeners are told so once, and showing an
// ad only logs it.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public class MobileCore {
	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		DEBUG
	}

	public enum AD_UNITS {
		OFFERWALL, STICKEEZ
	}

	private static Set<AD_UNITS> readyUnits = EnumSet.noneOf(AD_UNITS.class);
	private static OnReadyListener offerwallReadyListener;
	private static OnReadyListener stickeezReadyListener;

	public static synchronized void init(Activity act, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		for (AD_UNITS unit : adUnits) {
			readyUnits.add(unit);
		}
		Log.d(TAG, "init " + devHash + " (" + logType + "), ready: " + readyUnits);
		offerwallReadyListener = tellIfReady(AD_UNITS.OFFERWALL, offerwallReadyListener);
		stickeezReadyListener = tellIfReady(AD_UNITS.STICKEEZ, stickeezReadyListener);
	}

	public static synchronized void setOfferwallReadyListener(OnReadyListener listener) {
		offerwallReadyListener = tellIfReady(AD_UNITS.OFFERWALL, listener);
	}

	public static synchronized void setStickeezReadyListener(OnReadyListener listener) {
		stickeezReadyListener = tellIfReady(AD_UNITS.STICKEEZ, listener);
	}

	/**
	 * A null callback is allowed.
	 */
	public static void showOfferWall(Activity act, CallbackResponse callback) {
		CallbackResponse.TYPE type;
		if (readyUnits.contains(AD_UNITS.OFFERWALL)) {
			Log.d(TAG, "offerwall shown and closed on " + act.getClass().getSimpleName());
			type = CallbackResponse.TYPE.CLOSED;
		} else {
			Log.d(TAG, "offerwall not ready, nothing shown");
			type = CallbackResponse.TYPE.NOT_READY;
		}
		if (callback != null) {
			callback.onConfirmation(type);
		}
	}

	public static void showStickee(Activity act) {
		Log.d(TAG, "stickee shown on " + act.getClass().getSimpleName());
	}

	/**
	 * Calls the listener when its unit is ready and returns null, as each listener is told only
	 * once; otherwise returns the listener to be told at init.
	 */
	private static OnReadyListener tellIfReady(AD_UNITS unit, OnReadyListener listener) {
		if (listener != null && readyUnits.contains(unit)) {
			listener.onReady(unit);
			return null;
		}
		return listener;
	}
}
