/*
 * A preference whose default value is a rollout decision. It is fully on at 100 percent or more
 * and off at 0 or less; in between, a split test keyed by the preference key decides. Developer
 * mode swaps in the second percent, and isOn reads the boolean through the base class.
 */
package com.drabezo.mobileapp.utils;

import com.drabezo.mobileapp.analytics.SplitTest;

public class Feature extends DrabeZoPreference {

	int percent;
	int devModePercent;
	
	protected Feature(String key, int percent, int devModePercent) {
		super(key);
		this.percent = percent;
		this.devModePercent = devModePercent;
 	}

	@Override
	public Object getDefaultValue() {
		int effectivePercent;
		if (Config.isDevMode()) {
			effectivePercent = devModePercent;
		} else {
			effectivePercent = percent;
		}
		boolean ret = false;
		if (effectivePercent >= 100) {
			ret = true;
		} else if (effectivePercent <= 0) {
			ret = false;
		} else {
			// The bucket index is compared with the percent. For example, at 50 an index of 37
			// turns the feature on and an index of 72 leaves it off.
			ret = new SplitTest(this.getKey(), 100).getResultIndex() < effectivePercent;
		}
		return ret;
		
	}

	public boolean isOn() {
		return getBool();
	}
	
}
