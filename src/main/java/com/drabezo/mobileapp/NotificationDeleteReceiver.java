/*
 * Handles notification-dismissal broadcasts. The "dismiss" action counts dismissals and treats the
 * pending auto-import as discarded. Other intents can clear a notification by id or reset an
 * album's upload notification.
 */
package com.drabezo.mobileapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.utils.SharedPrefs;

public class NotificationDeleteReceiver extends BroadcastReceiver {
	private static final int MAX_DISMISSES_IN_A_ROW = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("dismiss".equals(intent.getAction())) {
			// Once the stored counter reaches three, each further dismissal turns the
			// notifications preference off.
			final int dismissesSoFar = SharedPrefs.increase(SharedPrefs.NOTIFICATION_DISMISS_COUNTER);
			
			if (dismissesSoFar >= MAX_DISMISSES_IN_A_ROW) {
				SharedPrefs.putBool(SharedPrefs.PREF_NOTIFICATIONS, false);
			}
			
			// Keeps the current last import time. With true, it switches the mode to discard and
			// starts a don't-ask period whose length triples on each discard.
			AutoImportUtils.onDiscard(AutoImportUtils.getLastImportTime(), true);
		} else if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			
			if (extras.containsKey("dismiss_notification_id")) {
				NotificationService.clearNotification(extras.getInt("dismiss_notification_id"));
			}
			
			if (extras.containsKey("tagAlbumCode")) {
				String albumCode = extras.getString("tagAlbumCode");
				// Creates an instance if none exists, which resetCounters then removes at once.
				ImageUploadNotification n = ImageUploadNotification.GetNotification(context, albumCode);
				n.resetCounters();
			}
		}
	}

}
