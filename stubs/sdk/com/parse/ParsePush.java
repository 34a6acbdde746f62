// Stand-in for the Parse push service (com.parse): channels live in this process only. A message
// published to a channel this device is subscribed to comes back to this device as the broadcast
// the push service would deliver: action = the message's "action", extra "com.parse.Data" = the
// message as JSON text, limited to this app's package.
package com.parse;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabezo.mobileapp.utils.DrabeZoApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePush {
	private static final String TAG = "ParsePush";

	/** The channels this device is subscribed to. */
	private static Set<String> subscriptions = Collections.synchronizedSet(new HashSet<String>());

	private String channel;
	private JSONObject data;

	/**
	 * Takes effect at once, unlike the Parse SDK, which saves the subscription to the server in
	 * the background.
	 */
	public static void subscribeInBackground(String channel) {
		subscriptions.add(channel);
		Log.d(TAG, "subscribed to " + channel);
	}

	public static void unsubscribeInBackground(String channel) {
		subscriptions.remove(channel);
		Log.d(TAG, "unsubscribed from " + channel);
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Delivers the message to this device when it is subscribed to the channel; otherwise no
	 * device of this process gets it.
	 */
	public void sendInBackground() {
		if (!subscriptions.contains(channel)) {
			Log.d(TAG, "no subscriber on " + channel);
			return;
		}
		try {
			Context ctx = DrabeZoApp.ctx;
			Intent intent = new Intent(data.getString("action"));
			intent.setPackage(ctx.getPackageName());
			intent.putExtra("com.parse.Data", data.toString());
			ctx.sendBroadcast(intent);
			Log.d(TAG, "delivered on " + channel + ": " + data);
		} catch (JSONException e) {
			Log.e(TAG, "message without action: " + data);
		}
	}
}
