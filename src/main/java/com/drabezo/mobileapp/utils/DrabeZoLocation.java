/*
 * Serves one position from the LocationManager as strings for server queries. It also uses that
 * position as the SharedPrefs key under which GeoCodeTask's place name is kept. getDescription
 * reads that cache first, and on a miss it starts the lookup, so the caller gets the name only on
 * a later call.
 */
package com.drabezo.mobileapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drabezo.mobileapp.tasks.GeoCodeTask;

/**
 * The device's last known location (network first, then GPS), read once when made. With no
 * location, getLat and getLong are empty and getHash and getDescription are null.
 */
public class DrabeZoLocation {

	private Context ctx;
	private Location location;

	public DrabeZoLocation(Context ctx) {
		this.ctx = ctx;
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns a cached fix without requesting a new one, so the fix may
		// be old or missing. Without location permission the call throws SecurityException.
		location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
	}

	public String getLat() {
		return location == null ? "" : Double.toString(location.getLatitude());
	}

	public String getLong() {
		return location == null ? "" : Double.toString(location.getLongitude());
	}

	/**
	 * "lat,lng", as Album.getLocationLatitude/Longitude split it.
	 */
	public String getHash() {
		return location == null ? null : getLat() + "," + getLong();
	}

	/**
	 * The locality GeoCodeTask stored for this location. When none is stored yet, GeoCodeTask is
	 * started so a later call finds it, and null is returned.
	 */
	public String getDescription() {
		if (location == null) {
			return null;
		}
		Double lat = location.getLatitude();
		Double lng = location.getLongitude();
		// The key joins the two Double.toString values with a dash, so 32.1 and 34.8 give
		// "32.1-34.8". The lookup hits only if GeoCodeTask stores under this same form. Each call
		// that misses starts its own task.
		String description = SharedPrefs.getString(lat.toString() + "-" + lng.toString());
		if (description == null) {
			new GeoCodeTask(ctx).execute(lat, lng);
		}
		return description;
	}
}
