/*
 * Central switches for app behaviour. Developer mode is an int kept in shared preferences and read
 * afresh on every call; several switches here and the API base URL depend on it. Fixed switches
 * are methods returning constants. Rollout switches are Feature objects holding a preference key
 * plus the percent of users enabled normally and in developer mode. The preferences array gathers
 * four of these entries so they can be walked together.
 */
package com.drabezo.mobileapp.utils;

import android.content.Context;

import com.drabezo.mobileapp.services.UserService;

public class Config {

	public static int DEV_MODE_OFF = 0;
	public static int DEV_MODE_ON = 1;

	public static int getDevMode(Context ctx) {
		// Any stored value other than DEV_MODE_ON counts as off, since callers compare only
		// against DEV_MODE_ON.
		return SharedPrefs.getInt(SharedPrefs.DEVELOPER_MODE);
	}
	
	/**
	 * dev mode can be 0 or 1
	 * so toglling will switch between them
	 * @return the new value
	 */
	public static int toggleDevMode() {
		// Starts from off, so only the switch-on branch changes the result. For example, a stored
		// 1 becomes 0 and returns 0, and a stored 0 becomes 1 and returns 1.
		int ret = DEV_MODE_OFF;
		if (getDevMode(DrabeZoApp.ctx) == DEV_MODE_ON) {
			setDevMode(DEV_MODE_OFF);
		} else {
			setDevMode(DEV_MODE_ON);
			ret = DEV_MODE_ON;
		}
		return ret;
	}
	
	private static void setDevMode(int value) {
		SharedPrefs.putInt(SharedPrefs.DEVELOPER_MODE, value);
	}
	
	/**
	 * @param str
	 * message that is shown only in dev mode
	 */
	public static void displayPleaseWaitMessage(Context ctx, String str) {
		if (isDevMode()) {
			Utils.toast(ctx, str);
		}
	}
	
	public static boolean pinchZoom(Context ctx) {
		// Pinch zoom needs Froyo (API level 8) or later.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			return false;
		}
		return true;
	}
	
	/**
	 * this is for a feature that allows a user to select a photo to be sent from
	 * the default gallery and drabezo app 
	 */
	public static boolean handleSendPhotoIntent(Context ctx) {
		return true;
	}
	
	public static boolean autoImport() {
		return true;
	}
	
	public static boolean newAlbumCode() {
		return true;
	}

	public static boolean actionBarBackgroundIsClear() {
		return true;
	}
	
	/**
	 * Enabled by default for 50 percent of users normally and for all users in developer mode.
	 */
	public static Feature sharePreviewOnly = new Feature(SharedPrefs.SHARE_PREVIEW_ONLY, 50, 100);
	
	/**
	 * Both percents come from icsAndAbove, so the default is on for Ice Cream Sandwich and later
	 * and off below it, in or out of developer mode.
	 */
	public static Feature newLook = new Feature(SharedPrefs.PREF_NEW_LOOK, icsAndAbove(), icsAndAbove());

	public static boolean photoCaption() {
		return isDevMode();
	}
	
	public static boolean isDevMode() {
		return Config.getDevMode(DrabeZoApp.ctx) == Config.DEV_MODE_ON;
	}
	
	public static Feature notifications = new Feature(SharedPrefs.PREF_NOTIFICATIONS, 100, 100);
	
	public static Feature shareDialog = new Feature(SharedPrefs.PREF_ADVANCED_SHARE, 100, 100);
	
	public static Feature multiImagePicker = new Feature(SharedPrefs.PREF_MULTI_IMAGE_PICKER, 100, 100);
	
	public static boolean removePrivacySettings() {
		return true;
	}
	
	/**
	 * Percents of 0 make the default false for every user, developer mode included.
	 */
	public static Feature skipAlbumListAndNewAlbum = new Feature(SharedPrefs.SKIP_ALBUMLIST_AND_NEWALBUM, 0, 0);
	
	public static Feature privateUploadNotification = new Feature("privateUploadNotification", 100, 100);
	
	public static Feature showImportOnEmptyAlbums = new Feature(SharedPrefs.SHOW_IMPORT_ON_EMPTY_ALBUMS, 0, 0);
	
	public static Feature shareCoachMark = new Feature(SharedPrefs.SHARE_COACH_MARK, 0, 0);
	
	public static Feature rateInducer = new Feature(SharedPrefs.RATE_INDUCER, 100, 100);
	
	/*
	 * import latest image immediately to a new album (have a new code)
	 */
	public static Feature smartImport = new Feature(SharedPrefs.SMART_IMPORT, 100, 100);
	
	public static Feature likePhotos = new Feature(SharedPrefs.LIKE_PHOTOS, 100, 100);
	
	public static Feature newVersionCheck = new Feature("newVersionCheck", 100, 100);
	
	public static Feature shareBack = new Feature("shareBack", 50, 100);
	
	public static Feature intentAds = new Feature("intentAds", 100, 100);
	
	public static Feature suggestedAlbumsCoverSize = new Feature("suggestedAlbumsCoverSize", 0, 0);
	
	/**
	 * At 90 percent, the default is true only when the split-test index for this key is below 90.
	 */
	public static Feature suggestedAlbums = new Feature("suggestedAlbums", 90, 100); 

	public static boolean walkthrough() {
		return false;
	}
	
	public static Feature kodakPrint = new Feature("kodakPrint", 0, 0);

	/**
	 * Returns a percent rather than a boolean, so it can be passed straight into a Feature.
	 */
	public static int icsAndAbove() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return 100;
		} else {
			return 0;
		}
	}

	/**
	 * The default email is whatever UserService holds, computed each time the default is asked
	 * for.
	 */
	public static DrabeZoPreference email = new DrabeZoPreference(SharedPrefs.PREF_EMAIL){
		@Override
		public Object getDefaultValue() {
			return UserService.getUserEmail();
		}
	};
		
	public static DrabeZoPreference[] preferences = new DrabeZoPreference[] { 
		newLook, notifications, email, suggestedAlbumsCoverSize 
	};
}
