// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics): builders that turn an
// event into the map a Tracker sends.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private Map<String, String> params = new LinkedHashMap<String, String>();

		/**
		 * Plain key names, unlike the SDK builder's Measurement Protocol keys such as "&t" and
		 * "&ec".
		 */
		public EventBuilder() {
			params.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		/**
		 * Adds every entry of the map; a null map adds nothing.
		 */
		public EventBuilder setAll(Map<String, String> params) {
			if (params != null) {
				this.params.putAll(params);
			}
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}
	}
}
