/*
 * Implements Tracker with an enabled flag read from Utils at construction and the given context
 * exposed through getContext. The lifecycle, super-property and three-argument post methods have
 * empty bodies, so events routed through BaseTracker's overloads or through error end there.
 */
package com.drabezo.mobileapp.analytics;

import android.content.Context;

import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracker extends BaseTracker {
	public static String API_KEY = "MIXPANEL_TOKEN_PLACEHOLDER";

	private Context ctx;
	
	private boolean enabled;
	
	public MixpanelTracker(Context ctx) {
		this.ctx = ctx;
		this.enabled = Utils.isTrackingEnabled();
	}
	
	
	@Override
	public void start() {
	}


	@Override
	public void stop() {
	}

	
	@Override
	public void post(String event, String category, Map<String, String> args) {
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
		Map<String, String> props = new HashMap<String, String>();
		props.put("msg", msg);
		// cls is passed as the category, with the message under "msg".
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
