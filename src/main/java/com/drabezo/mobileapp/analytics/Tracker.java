/*
 * Lifecycle calls, event posts, errors and super properties that each analytics backend
 * implements. MultiTracker forwards all of them.
 */
package com.drabezo.mobileapp.analytics;

import java.util.Map;

/**
 * The generic interface for all analytics trackers to implement.
 * 
 */
public interface Tracker {
	public void start();
	public void stop();
	public void post(String event);
	public void post(String event, String category);
	public void post(String event, Object caller);
	/**
	 * BaseTracker routes its other post overloads into this one.
	 */
	public void post(String event, String category, Map<String, String> props);
	public void post(String event, Object caller, Map<String, String> props);
	public void error(ErrorCode e, String msg, String cls);
	public void debug(boolean flag);
	public void create();
	public void destroy();
	public void putSuperProperties(Map<String, String> props);
	public void putSuperProperty(String key, String value);
}
