/*
 * Receives push broadcasts and reads the JSON text in their "com.parse.Data" extra. It uses the
 * message's "action_type" value to pick a handler from a static table, and then passes the context
 * and the parsed JSON to that handler. Only "new_photo" is registered; it forwards the JSON to
 * AlbumService.handleNewPhotoNotif. Messages with an unregistered type are ignored, and JSON that
 * fails to parse is logged.
 */
package com.drabezo.mobileapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabezo.mobileapp.services.AlbumService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParsePushReceiver extends BroadcastReceiver {
	private static final String TAG = "CustomParsePushReceiver";
    /**
     * This table is shared by all receiver instances and is filled once by the static block below,
     * so a new action type needs a new entry there.
     */
    private static Map<String, PushReceiverHandler> pushReceiverHandlers = new HashMap<String, PushReceiverHandler>();

    static {
        pushReceiverHandlers.put("new_photo", new NewPhotoHandler());
    }

    private interface PushReceiverHandler {
        void handle(Context ctx, JSONObject json);
    }

    private static class NewPhotoHandler implements PushReceiverHandler {
        @Override
        public void handle(Context ctx, JSONObject json) {
            AlbumService.handleNewPhotoNotif(json);
        }
    }

    public CustomParsePushReceiver() {
        super();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The message comes as JSON text; its "action_type" picks the handler.
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // getString throws JSONException when "action_type" is absent or cannot be read as a
            // string, so such messages are logged by the catch below rather than silently skipped.
            PushReceiverHandler handler = pushReceiverHandlers.get(json.getString("action_type"));
            if (handler != null) {
                handler.handle(ctx, json);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad push message: " + e.getMessage());
        }
    }
}
