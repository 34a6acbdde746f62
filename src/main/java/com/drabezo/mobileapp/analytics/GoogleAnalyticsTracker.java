/*
 * Sends events to Google Analytics through the shared tracker taken from DrabeZoApp. start and
 * stop report the activity lifecycle only when the context is an Activity, whatever the enabled
 * flag. post, gated by the flag, builds an event hit with the category, the event as action and
 * the app's version name as label. error reaches the same hit path with the message under "msg".
 */
package com.drabezo.mobileapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsTracker extends BaseTracker {
	public static String API_KEY = "GA_TRACKING_ID_PLACEHOLDER";


	private Context ctx;
	private com.google.android.gms.analytics.Tracker gaTracker;
	
	private boolean enabled;
	
	public GoogleAnalyticsTracker(Context ctx) {
		this.ctx = ctx;
		this.enabled = Utils.isTrackingEnabled();
		if(gaTracker == null)  gaTracker = DrabeZoApp.getTracker();
	}
	
	
	@Override
	public void start() {
		// Other contexts, such as an application context, skip lifecycle reporting.
		if (ctx instanceof Activity) {
			GoogleAnalytics.getInstance(ctx).reportActivityStart((Activity) ctx);
		}
	}

	@Override
	public void stop() {
		if (ctx instanceof Activity) {
			GoogleAnalytics.getInstance(ctx).reportActivityStop((Activity) ctx);
		}
	}

	
	@Override
	public void post(String event, String category, Map<String, String> args) {
		if(enabled){
			String versionInfoStr = "";
			try {
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0);
				// If the package lookup fails, the label stays the empty string.
				versionInfoStr = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			
			// setAll copies the args entries into the hit's parameters alongside the fields set
			// above.
			gaTracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(event)
				.setLabel(versionInfoStr)
				.setAll(args)
				.build());
		}
	}
	
	private JSONObject mapToJSON(Map<String, String> args){
		JSONObject properties = new JSONObject();
		if (args != null) {
			try {
				for (String key : args.keySet()) {
					properties.put(key, args.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	@Override
	public void error(ErrorCode e, String msg, String cls) {
		// Only the message and class reach the hit: cls becomes the category and the action is
		// "Error".
		Map<String, String> props = new HashMap<String, String>();
		props.put("msg", msg);
		this.post("Error", cls, props);
	}

	@Override
	public void debug(boolean b) {

	}

	@Override
	public void create() {

	}

	@Override
	public void destroy() {
	}

	@Override
	public void putSuperProperties(Map<String, String> props) {
	}

	@Override
	public void putSuperProperty(String key, String value) {
	}

	@Override
	public Context getContext() {
		return this.ctx;
	}

}
