package com.drabezo.mobileapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CustomParsePushReceiver extends BroadcastReceiver {
	private static final String TAG = "CustomParsePushReceiver";
    /**
     * Static, so every receiver instance shares one handler map.
     */
    private static Map<String, PushRecieverHandler> pushRecieversHandlers = new HashMap<String, PushRecieverHandler>();

    private interface PushRecieverHandler {
    }

    private static class NewPhotoHandler implements PushRecieverHandler {

    }

    /**
     * The system instantiates broadcast receivers by reflection, so a public no-argument
     * constructor is needed.
     */
    public CustomParsePushReceiver() {
        super();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
