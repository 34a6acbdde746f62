/*
 * Sends Parse push messages to channels, manages channel subscriptions and posts local status-bar
 * notifications. notifyWithExtra builds a legacy Notification with lights, optional vibration, a
 * tap intent and a delete intent, and posts it through NotificationManager. It then records the
 * notification in a static map keyed by id. isNotificationExist and clearNotification read and
 * edit that map, which AutoImportService uses to spot repeat notifications.
 */
package com.drabezo.mobileapp.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabezo.mobileapp.NotificationDeleteReceiver;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.parse.ParsePush;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationService {
	/**
	 * Keys are String.valueOf(id). Entries are added only when notifications are on and stay until
	 * clearNotification removes them.
	 */
	private static Map<String, Notification> mapIdNotification = new HashMap<String, Notification>();
	
	public static void publish(Map<String, String> customMsg, String channel){
		// Writes into the caller's map and overwrites any "action" value it already had.
		customMsg.put("action", "com.drabezo.CUSTOM_PARSE_PUSH_RECEIVER");
		ParsePush push = new ParsePush();
		push.setChannel(channel);
		push.setData(new JSONObject(customMsg));
		push.sendInBackground();
	}
	
	public static void subscribeToChannel(String channelName, Class<? extends Activity> activity){
		ParsePush.subscribeInBackground(channelName);
	}
	
	public static void unSubscribeToChannel(String channelName){
		ParsePush.unsubscribeInBackground(channelName);
	}
	
	public static void notifyWithExtra(int nId, String title, String subTitle, Class<?> targetActivity, boolean isVibrate, String deleteAction, Bundle b) {
		if (Config.notifications.isOn()) {
			Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());

			// The vibration pattern is in milliseconds: wait 100, vibrate 100, then wait 0.
			long[] vibrate = { 100, 100, 0 };
			if (isVibrate) {
				notification.vibrate = vibrate;
				// DEFAULT_ALL also asks for the default sound and lights, but only on vibrating
				// notifications.
				notification.defaults = Notification.DEFAULT_ALL;
			}
			// Green LED, 300 ms on and 1000 ms off. FLAG_AUTO_CANCEL removes the notification when
			// it is tapped.
			notification.ledARGB = 0xff00ff00; // 0xAARRGGBB
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			PendingIntent contentIntent;
			if (targetActivity != null) {
				Intent i = new Intent(DrabeZoApp.ctx, targetActivity);
				// Reuses the target activity if it is already on top rather than starting another
				// copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("dismiss_notification_id", nId);
				if (b != null) {
					i.putExtras(b);
				}
				// The request code is the notification id, so each id keeps its own tap intent, and
				// a later notification with the same id brings its extras along.
				contentIntent = PendingIntent.getActivity(DrabeZoApp.ctx, nId, i, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// With no target, the tap intent is a PendingIntent for an empty Intent with
				// request code 0.
				contentIntent = PendingIntent.getActivity(DrabeZoApp.ctx, 0, new Intent(), 0);
			}

			if (deleteAction != null) {
				Intent delIntent = new Intent(DrabeZoApp.ctx, NotificationDeleteReceiver.class);
				delIntent.setAction(deleteAction);
				delIntent.putExtra("dismiss_notification_id", nId);
				// Request code nId keeps each id's delete broadcast separate. The receiver gets
				// both the action and the id.
				notification.deleteIntent = PendingIntent.getBroadcast(DrabeZoApp.ctx, nId, delIntent, 0);
			}

			notification.setLatestEventInfo(DrabeZoApp.ctx, title, subTitle, contentIntent);
			NotificationManager manager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(nId, notification);

			mapIdNotification.put(String.valueOf(nId), notification);
		}
	}

	public static void notify(int nId, String title, String subTitle, Class<?> targetActivity, boolean isVibrate, String deleteAction) {
		notifyWithExtra(nId, title, subTitle, targetActivity, isVibrate, deleteAction, null);
	}

	/**
	 * Only forgets the id here; it does not cancel the notification shown by the system.
	 */
	public static void clearNotification(int notificationId){
		if(mapIdNotification.containsKey(String.valueOf(notificationId))){
			mapIdNotification.remove(String.valueOf(notificationId));
		}
	}
	
	public static boolean isNotificationExist(int notificationId){
		return 	mapIdNotification.containsKey(String.valueOf(notificationId));	
	}
}
