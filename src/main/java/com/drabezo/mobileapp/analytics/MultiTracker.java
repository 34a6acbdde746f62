/*
 * Holds the array passed in and loops over it for every Tracker method, so calls reach the
 * trackers in index order. An empty array makes every call a no-op. If one tracker throws, the
 * loop stops and later trackers miss that call. Each tracker applies its own rules to the
 * forwarded call, such as its enabled flag or the category it derives.
 */
package com.drabezo.mobileapp.analytics;

import java.util.Map;

/**
 * Composite tracker that allows multiple trackers to be used at the same
 * time by forwarding every call to each of them.
 * 
 */
public class MultiTracker implements Tracker {
	private Tracker[] trackers;

	public MultiTracker(Tracker[] trackers) {
		// The array is stored as given, so later changes to its elements change where calls go.
		this.trackers = trackers;
	}

	@Override
	public void start() {
		for (Tracker t : trackers) {
			t.start();
		}
	}

	@Override
	public void stop() {
		for (Tracker t : trackers) {
			t.stop();
		}
	}

	@Override
	public void post(String event) {
		for (Tracker t : trackers) {
			t.post(event);
		}
	}

	@Override
	public void post(String event, String category) {
		for (Tracker t : trackers) {
			t.post(event, category);
		}
	}

	@Override
	public void post(String event, Object caller) {
		// The caller is passed unchanged, so each tracker derives the category itself.
		for (Tracker t : trackers) {
			t.post(event, caller);
		}
	}
	
	@Override
	public void post(String event, Object caller, Map<String, String> props){
		for (Tracker t : trackers) {
			t.post(event, caller, props);
		}
	}

	@Override
	public void post(String event, String category, Map<String, String> args) {
		for (Tracker t : trackers) {
			t.post(event, category, args);
		}
	}

	@Override
	public void error(ErrorCode e, String msg, String cls) {
		for (Tracker t : trackers) {
			t.error(e, msg, cls);
		}
	}

	@Override
	public void debug(boolean b) {
		for (Tracker t : trackers) {
			t.debug(b);
		}
	}

	@Override
	public void create() {
		for (Tracker t : trackers) {
			t.create();
		}
	}

	@Override
	public void destroy() {
		for (Tracker t : trackers) {
			t.destroy();
		}
	}

	@Override
	public void putSuperProperties(Map<String, String> props) {
		// Every tracker receives the same map instance, and FlurryTracker may keep it and add to
		// it.
		for (Tracker t : trackers) {
			t.putSuperProperties(props);
		}
	}

	@Override
	public void putSuperProperty(String key, String value) {
		for (Tracker t : trackers) {
			t.putSuperProperty(key, value);
		}

	}

}
