/*
 * On each alarm, starts the BackgroundUploader service if the network is available; otherwise that
 * tick is skipped.
 */
package com.drabezo.mobileapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	    if (Utils.isNetworkAvailable(context)) {
		Intent service = new Intent(context, BackgroundUploader.class);
		context.startService(service);
	    }
    }
}
