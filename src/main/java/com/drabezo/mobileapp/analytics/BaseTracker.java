/*
 * Supplies the convenience post overloads of Tracker by turning each one into a call to the
 * three-argument post(String, String, Map) that subclasses implement. The category is the simple
 * class name of getContext() or of the caller object, and a null caller gives a null category.
 */
package com.drabezo.mobileapp.analytics;

import android.content.Context;

import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTracker implements Tracker {

	@Override
	public void post(String event) {
		this.post(event, getContext().getClass().getSimpleName(), null);
	}

	@Override
	public void post(String event, String category) {
		this.post(event, category, null);
	}

	@Override
	public void post(String event, Object caller) {

		new HashMap<String, String>() {
			{
				put("version", Utils.getVersionName());
				put("device-id", Utils.getDeviceId());
			}
		};
		
		if (caller != null) {
			this.post(event, caller.getClass().getSimpleName(), null);
		} else {
			// A literal null second argument resolves to the String-category overload because
			// String is more specific than Object, so this does not call back into itself.
			this.post(event, null, null);
		}
	}

	@Override
	public void post(String event, Object caller, Map<String, String> props) {
		if (caller != null) {
			this.post(event, caller.getClass().getSimpleName(), props);
		} else {
			this.post(event, null, props);
		}
	}
	
	/**
	 * Used by post(String) to name the category, so it must not return null there.
	 */
	public abstract Context getContext();

}
