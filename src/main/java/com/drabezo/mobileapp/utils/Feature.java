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
		int percentTmp;
		if (Config.isDevMode()) {
			percentTmp = devModePercent;
		} else {
			percentTmp = percent;
		}
		boolean ret = false;
		if (percentTmp >= 100) {
			ret = true;
		} else if (percentTmp <= 0) {
			ret = false;
		} else {
			ret = new SplitTest(this.getKey(), 100).getResultIndex() < percentTmp;
		}
		return ret;
		
	}

	public boolean isOn() {
		return getBool();
	}
	
}
