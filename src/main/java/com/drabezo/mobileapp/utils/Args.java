/*
 * A string-to-string map whose add returns the map itself, so several entries can be chained in
 * one expression.
 */
package com.drabezo.mobileapp.utils;

import java.util.HashMap;

public class Args extends HashMap<String, String> {
	
	private static final long serialVersionUID = -2106988164660314286L;

	public Args add(String key, String value) {
		super.put(key, value);
		return this;
	}
	
}
