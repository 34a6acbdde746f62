/*
 * A string-to-string map whose set returns the map itself, so several entries can be chained in
 * one expression.
 */
package com.drabezo.mobileapp.utils;

import java.util.HashMap;

public class Params extends HashMap<String, String> {

	private static final long serialVersionUID = 2516859614290677401L;

	public Params set(String key, String value) {
		super.put(key, value);
		return this;
	}
	
}
