/*
 * Keeps a session flag and a map of super properties, and does nothing unless enabled. post and
 * error open a session on first use by calling start, which sets the flag and then posts "Start".
 * post builds a label such as "onStart_MainActivity" from event "Start" and category
 * "MainActivity", and merges the super properties into the arguments, overriding equal keys.
 */
package com.drabezo.mobileapp.analytics;

import android.content.Context;

import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker extends BaseTracker {
	private static String apiKey = "FLURRY_API_KEY_PLACEHOLDER";

	boolean enabled = false;
	boolean inSession = false;
	Context ctx;
	
	private Map<String,String> superProps;

	public FlurryTracker(Context ctx) {
		// The flag is read once here, so later changes to the tracking setting do not reach this
		// instance.
		enabled = Utils.isTrackingEnabled();
		this.ctx = ctx;
	}
	
	public FlurryTracker(Context ctx, boolean enabled){
		this.enabled = enabled;
		this.ctx = ctx;
	}

	@Override
	public void start() {
		if (enabled) {
			// Set before posting so that the nested post sees a session and does not call start
			// again.
			inSession = true;
			this.post("Start");
		}
	}

	@Override
	public void stop() {
		if (enabled) {
			inSession = false;
		}
	}

	@Override
	public void post(String event, String category, Map<String, String> args) {
		if (enabled) {
			if (!inSession) {
				start();
			}
			String label = "on" + event;
			if (category != null) {
				label += "_" + category;
			}
			
			if(superProps != null){
				// When args is given, the super properties are written into the caller's own map.
				if(args == null)	args = new HashMap<String,String>();
				args.putAll(superProps);
			}
		}
	}

	@Override
	public void error(ErrorCode e, String msg, String cls) {
		if (enabled) {
			if (!inSession) {
				start();
			}
		}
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
		// A null or empty map leaves the stored properties unchanged.
		if (props == null || props.size() < 1)	return;
		
		if(superProps == null){
			// Keeps the given map itself, so later puts also land in the caller's map.
			this.superProps = props;
		}else{
			this.superProps.putAll(props);
		}
	}

	@Override
	public void putSuperProperty(String key, String value) {
		if(superProps == null)	superProps = new HashMap<String,String>();
		superProps.put(key, value);
	}

	@Override
	public Context getContext() {
		return ctx;
	}

}
