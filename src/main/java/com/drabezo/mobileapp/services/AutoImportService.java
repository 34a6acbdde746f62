/*
 * Watches the gallery for a burst of recent photos and turns it into an auto-import prompt or
 * action. isSocializing counts images from the last ten hours, stores an event start time and
 * latches a static flag. isTimeToSendNotification then waits until new images exist and enough
 * time has passed since that start. popNotification chooses what to do by the saved mode: ask,
 * save or discard. The static flags are shared by every instance, and only resetLastImageCount
 * re-arms vibration.
 */
package com.drabezo.mobileapp.services;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.drabezo.mobileapp.AutoImportUtils;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.SmartImportActivity;
import com.drabezo.mobileapp.analytics.ArrayBasedSplitTest;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoImportService {

	// 10 hours (in sec)
	private final static int TIME_FRAME_SECONDS = 60 * 60 * 10;
	/**
	 * Inclusive threshold: 3 photos in the window mark an event, 2 do not.
	 */
	private final static int MIN_PHOTOS_PER_EVENT = 3;
	private final static int AUTO_IMPORT_NOTIFICATION_ID = 76723;

	/**
	 * Once set, isSocializing returns true without querying images until popNotification clears it
	 * in MODE_ASK or MODE_SAVE. MODE_DISCARD leaves it set.
	 */
	private static boolean isSocializaingAlreadyDetected = false;

	/**
	 * Set by triggerNotification the first time it vibrates, so later notifications are silent
	 * until resetLastImageCount clears it.
	 */
	private static boolean alreadyVibrated = false;

	/**
	 * Only clears the vibration flag, so the next triggered notification vibrates again.
	 */
	public static void resetLastImageCount() {
		alreadyVibrated = false;
	}

	/**
	 * 3 * 3600 = 10800 seconds, used by isTimeToSendNotification when the caller passes a null
	 * delay.
	 */
	public final static Integer AUTO_IMPORT_NOTIFICATION_DELAY_SECONDS = 60 * 60 * 3; // 3
																						// hours
																						// (in
																						// sec)

	// ----------------------------------------------------------------------------------------------------
	// auxiliary methods
	// ----------------------------------------------------------------------------------------------------
	public boolean isSocializing() {
		boolean isSocializing = false;
		if (Config.autoImport()) {

			// While latched, no media query runs and the start-time step below is skipped.
			if (isSocializaingAlreadyDetected) {
				return true;
			}

			// The lower bound is in epoch seconds; for example, now = 100000 gives images since
			// 64000.
			List<String> media = AutoImportUtils.getLatestImages((System.currentTimeMillis() / 1000) - TIME_FRAME_SECONDS);
			if (media.size() >= MIN_PHOTOS_PER_EVENT) {
				isSocializing = true;
			}

			if (isSocializing) {
				isSocializaingAlreadyDetected = true;
				// The start time is written only while it is 0, so a later detection keeps the
				// first start time. It is taken from the first (oldest) entry of the returned list,
				// a second before it, as only photos added after the start count.
				if (AutoImportUtils.getEventStartTime() == 0L) {
					Long firstPhotoDate = AutoImportUtils.getPhotoCreationDate(media.get(0));
					AutoImportUtils.setEventStartTime(firstPhotoDate - 1);
				}

			}
		}

		return isSocializing;
	}

	/**
	 * Returns false when nothing is newer than the last import time. Otherwise it returns true
	 * once the event start is more than delay seconds old, or at once in dev mode.
	 */
	public boolean isTimeToSendNotification(Integer delay) {
		boolean isEnoughTimeHasPassedFromCreationTime = false;

		List<String> newMedia = AutoImportUtils.getLatestImages(AutoImportUtils.getLastImportTime());
		if (newMedia.isEmpty()) {
			return false;
		}

		if (delay == null) {
			delay = AUTO_IMPORT_NOTIFICATION_DELAY_SECONDS;
		}

		long now = (System.currentTimeMillis() / 1000);

		// With start 1000 and delay 10800, now = 11801 gives 10801 and passes, while exactly 10800
		// does not. A start of 0 makes elapsed equal to the epoch seconds, so any delay passes.
		long elapsedTime = (now - AutoImportUtils.getEventStartTime());
		if (elapsedTime > delay)
			isEnoughTimeHasPassedFromCreationTime = true;

		// Dev mode skips the delay but not the new-media check above.
		if (isEnoughTimeHasPassedFromCreationTime || Config.isDevMode()) {
			return true;
		}

		return false;
	}

	/**
	 * Only acts when notifications are on. If images exist since the event start it dispatches on
	 * the mode; otherwise it resets auto-import state and removes any shown prompt.
	 */
	public void popNotification() {
		
		if (Config.notifications.isOn()) {
			
			List<String> images = AutoImportUtils.getLatestImages(AutoImportUtils.getEventStartTime());
			
			if(images.size()>0){
				
				switch (AutoImportUtils.getMode()) {
				case AutoImportUtils.MODE_ASK: // import
					triggerNotification();
					// Clearing the latch makes the next isSocializing query images again.
					isSocializaingAlreadyDetected = false;
					break;
				case AutoImportUtils.MODE_SAVE: // import to mix
					// Without an album code there is nowhere to save, so the user is asked
					// instead.
					if (AutoImportUtils.getAlbumCode() != null) {
						AutoImportUtils.onImport(System.currentTimeMillis() / 1000, null);
					} else {
						triggerNotification();
					}
					isSocializaingAlreadyDetected = false;
					break;
				case AutoImportUtils.MODE_DISCARD: // discard
					AutoImportUtils.onDiscard(System.currentTimeMillis() / 1000, false);
					break;
				default:
					break;
				}
			} else {
				AutoImportUtils.reset();
				Utils.dismissNotification(AUTO_IMPORT_NOTIFICATION_ID);
			}

		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Split Testing Content Experiments
	// ----------------------------------------------------------------------------------------------------

	enum ClickToDecoration {
		OFF, BEFORE, AFTER
	}

	/**
	 * Builds the title, the subtitle and the vibration choice, and posts a "Notify" tracking event
	 * only for a first showing. It then shows a notification that opens SmartImportActivity.
	 */
	private void triggerNotification() {

		Map<String, String> params = new HashMap<String, String>();

		// notification title
		String title = Utils.i18n(R.string.lovely_photos);
		// Tracking records a fixed key for the title, not the localized text.
		params.put("title", "aa_notif_title_0"); 

		// notification subtitle
		String subtitle = selectSubTitle(params);

		// vibrate setting
		boolean vibrate;
		if (!alreadyVibrated) {
			vibrate = true;
		} else {
			vibrate = false;
		}
		params.put("vibrate", Boolean.toString(vibrate));
		if (vibrate) {
			alreadyVibrated = true;
		}

		// A notification with this id is still recorded, so tracking is skipped. The notification
		// is still reposted below under the same id and replaces the old one.
		if(NotificationService.isNotificationExist(AUTO_IMPORT_NOTIFICATION_ID)){
			params = null;
		}
		
		if (params != null) {
			DrabeZoApp.trk.post("Notify", this.getClass().getSimpleName(), params);
		}

		Bundle b = new Bundle();
		// These extras reach SmartImportActivity through the tap intent. "dismiss" is the delete
		// action sent when the user swipes the notification away.
		b.putInt("TARGET_PAGE", 2);
		b.putString("source", "AutoImportActivity");
		NotificationService.notifyWithExtra(AUTO_IMPORT_NOTIFICATION_ID, title, subtitle, SmartImportActivity.class,
				vibrate, "dismiss", b);
	}

	/**
	 * Offers the split test one subtitle, chosen by the share-icon preference. It writes the
	 * test's string form into eventParams for tracking.
	 */
	private String selectSubTitle(Map<String, String> eventParams) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DrabeZoApp.ctx);
		
		//default share 
		String[] subtitleOptions = new String[1];
		
		// An absent preference reads as false and gives share_their_mix.
		if(sharedPrefs.getBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON,false)){
			subtitleOptions[0] = Utils.i18n(R.string.share_friends);
		}
		else{
			subtitleOptions[0] = Utils.i18n(R.string.share_their_mix);			
		}
		ArrayBasedSplitTest<String> nSubtitleTest = new ArrayBasedSplitTest<String>("subtitle", subtitleOptions);
		eventParams.put("subtitle", nSubtitleTest.toString());
		return nSubtitleTest.getResult();
	}
	
}
