/*
 * Turns a latitude and longitude into a locality name with the platform Geocoder, off the UI
 * thread. A found name is stored in SharedPrefs under the key "lat-lng" and returned. An IO
 * failure or an empty result returns null.
 */
package com.drabezo.mobileapp.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.drabezo.mobileapp.utils.SharedPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCodeTask extends AsyncTask<Double, Integer, String> {

    private Context ctx;

    public GeoCodeTask(Context ctx) {this.ctx = ctx;}

    @Override
    protected String doInBackground(Double... doubles) {
        // Expects the latitude first and the longitude second. Fewer than two values makes this
        // line throw.
        Double lat = doubles[0], lng = doubles[1];
        Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
        List<Address> addresses;
        String locality = null;
        try {
            addresses = gcd.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            return locality;
        }
        if (addresses != null && addresses.size() > 0) {
            locality = addresses.get(0).getLocality();
            // The locality of an address can be null, and that null value is stored under the key
            // as well.
            SharedPrefs.putString(lat.toString()+"-" + lng.toString(), locality);
        }
        return locality;
    }
}
