/*
 * Shows one upload-progress notification per album code. GetNotification keeps a single instance
 * per code in a static map and creates it on first request. Upload code adds progress listeners,
 * and updateProgress sums their progress and sizes into a percent and redraws the custom
 * notification view. Swiping the notification away sends the album code to
 * NotificationDeleteReceiver, whose resetCounters call drops the instance and its listeners, so
 * the next request starts a fresh notification with a new id.
 */
package com.drabezo.mobileapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.ImageUploadProgressListener;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageUploadNotification {
	/**
	 * Upload states passed to getTextForNotification; any other value makes it return "error".
	 */
	static final int UPLOADING = 1;
	static final int UPLOADED = 2;
	static Tracker trk;
	/**
	 * Keyed by album code. Creation goes through the synchronized GetNotification, so two threads
	 * can't build two instances for one album.
	 */
	private static ConcurrentHashMap<String, ImageUploadNotification> notifications = new ConcurrentHashMap<String, ImageUploadNotification>();

	/**
	 * Last percent drawn below 100. An update with the same percent skips the redraw.
	 */
	private int percent = 0;
	private int notificationId = 0;

	NotificationManager nManager;
	Notification notification;
	private String albumCode;

	List<ImageUploadProgressListener> listeners;
	
	private ImageUploadNotification(Context ctx, String albumCode) {
		trk = TrackerFactory.createTracker(ctx);
		
		nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "DrabeZo",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(ctx.getPackageName(),
				R.layout.custom_notification_layout);

		this.albumCode = albumCode;
		Intent notificationIntent = new Intent(ctx, PhotoStreamListActivity.class);
		notificationIntent.putExtra("tagAlbumCode", albumCode);
		// Random id in [0, 10,000,000). It is also the request code of both PendingIntents, and
		// notifyFailure posts under this id plus one.
		notificationId = (int) (Math.random() * 10000000);

		listeners = new ArrayList<ImageUploadProgressListener>();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent swipeIntent = new Intent(ctx, NotificationDeleteReceiver.class).putExtra("tagAlbumCode", albumCode);
		// The notification id is the request code, so each album gets its own delete and content
		// PendingIntent.
		notification.deleteIntent = PendingIntent.getBroadcast(ctx, notificationId, swipeIntent, 0);
		notification.contentIntent = PendingIntent.getActivity(ctx, notificationId, notificationIntent, 0);
	}

	/**
	 * Removing the map entry makes the next GetNotification for this album build a new instance;
	 * this instance also forgets its listeners.
	 */
	public synchronized void resetCounters() {
		notifications.remove(albumCode);
		listeners.clear();
	}

	public static synchronized ImageUploadNotification GetNotification(Context ctx, String code) {
		ImageUploadNotification n = notifications.get(code);
		
		if (n == null) {
			n = new ImageUploadNotification(ctx, code);
			notifications.put(code, n);
		}
		
		return n;
	}
	
	public void notifyFailure() {
		String title = String.format(Utils.i18n(R.string.notif_upload_failed_title), this.albumCode);
		String body = Utils.i18n(R.string.notif_upload_failed_body);
		NotificationService.notify(this.notificationId + 1, title, body, null, false, null);
	}
	
	/**
	 * Uses the plural form only for more than one photo. When the private upload setting is on,
	 * the text leaves out the album address.
	 */
	public static String getTextForNotification(int photosCount, String albumCode, int uploadState) {
		String albumUrlPrefix = "photoalbums.example/";
		
		if (uploadState == UPLOADED) {
			if (Config.privateUploadNotification.isOn()) {
				return photosCount > 1 ? photosCount + " photos synced to DrabeZo" : "Photo synced to DrabeZo";
			} else {
				return photosCount > 1 ? photosCount + " photos uploaded to " + albumUrlPrefix + albumCode : "Photo uploaded to " + albumUrlPrefix + albumCode;
			}
		} else if (uploadState == UPLOADING) {
			if (Config.privateUploadNotification.isOn()) {
				return photosCount > 1 ? "Syncing " + photosCount + " photos to DrabeZo" : "Syncing photo to DrabeZo";
			} else {
				return photosCount > 1 ? "Uploading " + photosCount + " photos to " + albumUrlPrefix + albumCode : "Uploading photo to " + albumUrlPrefix + albumCode;
			}
		}

		return "error";
	}
	
	/**
	 * Sums every listener's progress and size. For example, progress 30 and 20 against sizes 100
	 * and 100 gives 50 of 200, which is 25 percent. Reaching 100 always redraws the finished text,
	 * even if it was drawn before.
	 */
	public synchronized void updateProgress() {
		long uploaded = 0, total = 0;

		for (ImageUploadProgressListener l : listeners) {
			uploaded += l.progress;
			total += l.size;
		}

		// nothing to upload counts as complete
		int percent = (int) (total > 0 ? 100 * uploaded / total : 100);

		// Integer division floors the percent, so 199 of 200 bytes shows 99 and only the full
		// total shows as uploaded.
		if (percent >= 0 && percent < 100 && percent != this.percent) {
			this.percent = percent;

			if (Config.notifications.isOn()) {
				// The totals are cast to int before they reach the progress bar.
				notification.contentView.setProgressBar(R.id.drabezo_progressBar, (int)total, (int)uploaded, false);
				notification.contentView.setTextViewText(
						R.id.drabezo_notification_text, 
						getTextForNotification(listeners.size(), albumCode, UPLOADING)
						);
				nManager.notify(notificationId, notification);
			}
		} else if (percent == 100) {
			if (Config.notifications.isOn()) {
				notification.contentView.setProgressBar(R.id.drabezo_progressBar, 100, 100, false);
				notification.contentView.setTextViewText(
						R.id.drabezo_notification_text, 
						getTextForNotification(listeners.size(), albumCode, UPLOADED)
						);
				nManager.notify(notificationId, notification);
			}
		}
	}
	
	public synchronized void addProgressListener(ImageUploadProgressListener l) {
		this.listeners.add(l);
	}
}
