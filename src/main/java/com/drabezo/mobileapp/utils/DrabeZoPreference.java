/*
 * Wraps one SharedPrefs key whose default is supplied by subclasses, and reads it as a boolean
 * that is fixed on the first read.
 */
package com.drabezo.mobileapp.utils;

/**
 * A user preference kept in SharedPrefs under its key.
 */
public class DrabeZoPreference {

	private String key;

	public DrabeZoPreference(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The value a user has before anything is stored under the key. Subclasses override it.
	 */
	public Object getDefaultValue() {
		return null;
	}

	/**
	 * The first read stores the default (false unless it is Boolean true), so a split test keeps
	 * giving the same user the same variant.
	 */
	public boolean getBool() {
		if (!SharedPrefs.containsKey(key)) {
			SharedPrefs.putBool(key, Boolean.TRUE.equals(getDefaultValue()));
		}
		// From here on the stored value wins, so a later change to getDefaultValue does not reach
		// users who have already read the key.
		return SharedPrefs.getBool(key);
	}
}
