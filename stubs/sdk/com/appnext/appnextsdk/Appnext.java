// Stand-in for the Appnext ad SDK (com.appnext.appnextsdk): no ad is fetched or shown. A bubble
// only logs, and then counts as closed.
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class Appnext {
	private static final String TAG = "Appnext";

	private String appId;
	private PopupClosedInterface popupClosedCallback;

	public Appnext(Context ctx) {
	}

	public void setAppID(String appId) {
		this.appId = appId;
	}

	public void setPopupClosedCallback(PopupClosedInterface callback) {
		this.popupClosedCallback = callback;
	}

	public void showBubble() {
		Log.d(TAG, "bubble shown and closed for " + appId);
		if (popupClosedCallback != null) {
			popupClosedCallback.popupClosed();
		}
	}

	public void addMoreAppsLeft(String placementId) {
		Log.d(TAG, "more apps for " + appId + " at " + placementId);
	}
}
