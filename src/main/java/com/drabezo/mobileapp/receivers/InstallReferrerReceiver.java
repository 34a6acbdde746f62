/*
 * Reads the "referrer" extra from an incoming broadcast. If MainActivity.mThis is set, the
 * referrer goes straight to its onInstallReferrer; otherwise it is saved under
 * SharedPrefs.REFERRER.
 */
package com.drabezo.mobileapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabezo.mobileapp.activities.MainActivity;
import com.drabezo.mobileapp.utils.SharedPrefs;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.hasExtra("referrer")) {
            String referrer = intent.getStringExtra("referrer");
            // When the static reference is null the value is persisted, so it is not lost.
            if (MainActivity.mThis != null) {
                MainActivity.mThis.onInstallReferrer(referrer);
            } else {
                SharedPrefs.putString(SharedPrefs.REFERRER, referrer);
            }
        }
    }
}
