/*
 * Keeps app settings in the default SharedPreferences behind static typed getters and putters. It
 * can also store whole objects as Gson JSON strings. Key constants are plain strings, some grouped
 * in nested classes by feature. initialize sets the shared appSettings and copies values once from
 * an older private preferences file, marking that file when done. DrabeZoApp calls initialize at
 * startup, before other code reaches the accessors.
 */
package com.drabezo.mobileapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Static wrapper over the default SharedPreferences. initialize() must run before any accessor,
 * because appSettings stays null until then.
 */
public class SharedPrefs{

	/**
	 * Set only by initialize. Every accessor below reads and writes through it.
	 */
	static SharedPreferences appSettings;
	/**
	 * The string values are the stored key names and some differ from the constant names. Renaming
	 * a value orphans data already saved under it.
	 */
	public static final String CURRENT_ALBUM_CODE = "eventId";
	public static final String USER_ID = "userId";
	public static final String REFERRER = "referrer";

	public static final String URI_SAVED_IMAGE = "uriSavedImage";
	public static final String APP_VERSION = "version";
	public static final String TOKEN_STATUS = "token_status";
	public static final String RATE_INDUCER = "RATE_INDUCER";
	public static final String RATE_INDUCER_COUNTER = "RATE_INDUCER_COUNTER";
	public static final String USE_ALBUMLIST = "USE_ALBUMLIST";
	public static final String USE_NEWALBUM_ACTIVITY = "USE_NEWALBUM_ACTIVITY";
	public static final String SKIP_ALBUMLIST_AND_NEWALBUM = "SKIP_ALBUMLIST_AND_NEWALBUM";
	public static final String IS_GALLERY_REFRESH_NEEDED = "GalleryRefreshNeeded";
	public static final String IS_ALBUM_LIST_REFRESH_NEEDED = "AlbumListRefreshNeeded";
	public static final String IS_NEW_REFERRED_ALBUM = "isNewReferredEvent";
	public static final String IS_USER_HAS_ALBUMS = "IS_USER_HAS_ALBUMS";
	
	public static final String IS_USER_SEEN_WALKTHROUGH = "isUserSeenWalkthrough";
	public static final String SHOW_IMPORT_ON_EMPTY_ALBUMS = "SHOW_IMPORT_ON_EMPTY_ALBUMS";
	public static final String NOTIFICATION_DISMISS_COUNTER = "notification_dismiss_counter";

	public static final String DEVICE_ID = "device_id";
	
	public static final String USER_FULL_NAME = "user_full_name";

	public static final String UPLOAD_MANAGER_INTERVAL = "upload_manager_interval";

	
	/**
	 * Tells an absent key apart from one that holds a default-looking value, which getInt, getLong
	 * and getBool cannot do. DrabeZoPreference uses it to store its default only once.
	 */
	public static boolean containsKey(String key){
		return appSettings.contains(key);
	}

	public static final String PREF_NOTIFICATIONS = "notifications";
	public static final String PREF_EMAIL = "email";
 
	public static final String PREF_NEW_LOOK = "newLook";
	public static final String PREF_ADVANCED_SHARE = "advancedShareDialog";
	public static final String PREF_SHARE_DEFAULT_ICON = "shareAsDefault";
	/**
	 * These inner classes only hold key constants. The constants are compile-time strings, so they
	 * are read without any instance.
	 */
	public class SuggestedAlbums{
		public static final String LAST_SUGGESTED_ALBUM_END_DATE = "LAST_SUGGESTED_ALBUM_END_DATE";
		public static final String NEW_SUGGESTED_ALBUM_NUMBER = "NEW_SUGGESTED_ALBUM_NUMBER";
	}
	public class Advertise{
		public static final String NO_ADS = "NO_ADS";
		public static final String LAST_TIME_ADV_SHOWED = "LAST_TIME_ADV_SHOWED";
		public static final String ADS_OFF = "ADS_OFF";
	}
	
	public class Albums{
		public static final String ALBUMS_TO_SYNC = "ALBUMS_TO_SYNC";
	}
	
	public class Common{
		public static final String IS_NEW_VERSION_EXIST = "IS_NEW_VERSION_EXIST";
		public static final String NEW_VERSION_URL = "NEW_VERSION_URL";
		public static final String NEW_VERSION_TEXT = "NEW_VERSION_TEXT";
	}
 
	public static final String SERVER_TOKEN = "sharedPreferenceServerToken";
	public static final String SHARE_COACH_MARK = "SHARE_COACH_MARK";
	public static final String IS_SEEN_SHARE_COACH_MARK = "IS_SEEN_SHARE_COACH_MARK";
	public static final String FACE_SHARE = "FACE_SHARE";	

	public static final String LIKE_PHOTOS = "LIKE_PHOTOS";	
	public static final String PREF_MULTI_IMAGE_PICKER = "multiImagePicker";
	
	public static final String SHARE_PREVIEW_ONLY = "SHARE_PREVIEW_ONLY";

	public static final String DEVELOPER_MODE = "developer_mode";
	public static final String FIRST_USE_TIMESTAMP = "first_use_timestamp";
	public static final String DONT_ASK_EXPIRY_SEC = "dont_ask_expiry_sec";
	public static final String DISCARD_DONT_ASK_DELAY_SEC = "discard_dont_ask_delay_sec";

	public static final String AUTO_IMPORT_MODE = "auto_import_dont_ask";
	public static final String AUTO_IMPORT_EVENT_START_TIME = "auto_import_event_start_time";
	public static final String AUTO_IMPORT_LAST_IMPORT_TIME = "auto_import_last_import_time";
	public static final String MIN_BATTERY_FOR_UPLOAD_MANAGER = "min_battery_for_upload_manager";
	public static final String AUTO_IMPORT_ALBUM_CODE = "auto_import_album_code";
	
	public static final String SMART_IMPORT = "SMART_IMPORT";
	public static final String LAST_CAMERA_LAUNCH_TIME_MS = "last_camera_launch_time_ms";

	/**
	 * Copies each entry from the older named preferences file once. Keys already present in the
	 * default file keep their current value. Only String, Boolean, Integer, Float and Long values
	 * are carried over; other types are skipped.
	 */
	public static synchronized void initialize(Context context) {
		// Set before the migration so the loop below can check which keys the default file already
		// holds.
		appSettings = PreferenceManager.getDefaultSharedPreferences(context);

		//Migrate existing values:
		SharedPreferences oldAppSettings = context.getSharedPreferences("DrabeZoAppPreferences", Context.MODE_PRIVATE);
		// If the old file has no entries, the loop copies nothing but the marker is still written,
		// so this branch runs once.
		if (!oldAppSettings.contains("migrated")) {
			Map<String, ?> oldPrefs = oldAppSettings.getAll();
			SharedPreferences.Editor editor = appSettings.edit();
			for (Map.Entry<String, ?> e : oldPrefs.entrySet()) {
				String key = e.getKey();
				// Skipping present keys means a repeated copy leaves values already copied, or
				// written since, unchanged.
				if (appSettings.contains(key))
					continue;
				Object value = e.getValue();
				// getAll can also return Set<String> values, and these match none of the branches
				// below.
				if (value instanceof String) {
					editor.putString(key, (String)value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean)value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer)value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float)value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long)value);
				}
			}
			editor.commit();
			// The marker is written only after the copy has committed. If the process dies in
			// between, the next run repeats the copy, and keys already copied are skipped.
			oldAppSettings.edit().putBoolean("migrated", true).commit();
		}
	}
	
	/**
	 * Uses a new Gson with default settings on each call. A null object is stored as the text
	 * "null", which getObject reads back as null.
	 */
	public static <T> void putObject(String sharedPreferenceKey, T object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		putString(sharedPreferenceKey, json);
	}

	/**
	 * Returns null when the key is absent. Otherwise the stored JSON is parsed with Gson into
	 * clazz.
	 */
	public static <T> T getObject(String sharedPreferenceKey, Class<T> clazz) {
		Gson gson = new Gson();
		String json = getString(sharedPreferenceKey);

		// Text that is not valid JSON for clazz makes Gson throw JsonSyntaxException rather than
		// return null. Only the raw class is given, so a generic type such as a list comes back
		// with Gson's default element types.
		return json == null ?
				null :
				gson.fromJson(json, clazz);
	}

	public static String getString(String sharedPreferenceKey) {
		// An absent key reads as null. A key that holds a non-string value throws
		// ClassCastException.
		return appSettings.getString(sharedPreferenceKey, null);
	}

	public static void putString(String sharedPreferenceKey, String sharedPreferenceValue) {
		// commit() writes to disk synchronously on the calling thread. Every put and remove here
		// is its own separate write.
		appSettings.edit().putString(sharedPreferenceKey, sharedPreferenceValue).commit();
	}

	public static void remove(String sharedPreferenceKey) {
		appSettings.edit().remove(sharedPreferenceKey).commit();
	}

	public static int getInt(String sharedPreferenceKey) {
		// An absent key reads as 0, so it cannot be told apart from a stored 0.
		return appSettings.getInt(sharedPreferenceKey, 0);
	}

	public static void putInt(String sharedPreferenceKey, int sharedPreferenceValue) {
		appSettings.edit().putInt(sharedPreferenceKey, sharedPreferenceValue).commit();
	}

	public static long getLong(String sharedPreferenceKey) {
		// An absent key reads as 0, the same as getInt.
		return appSettings.getLong(sharedPreferenceKey, 0);
	}
	
	public static void putLong(String sharedPreferenceKey, long sharedPreferenceValue) {
		appSettings.edit().putLong(sharedPreferenceKey, sharedPreferenceValue).commit();
	}

	/**
	 * Never returns null, since the default passed in is false.
	 */
	public static Boolean getBool(String sharedPreferenceKey) {
		// An absent key reads as false.
		return appSettings.getBoolean(sharedPreferenceKey, false);
	}

	public static void putBool(String sharedPreferenceKey, Boolean sharedPreferenceValue) {
		// The value is unboxed for putBoolean, so passing null throws NullPointerException.
		appSettings.edit().putBoolean(sharedPreferenceKey, sharedPreferenceValue).commit();
	}

	/**
	 * Returns the new value. The first call on an absent key stores and returns 1.
	 */
	public static int increase(String key) {
		// Example: a stored 2 is read, stored as 3 and returned as 3. At Integer.MAX_VALUE the
		// increment wraps to Integer.MIN_VALUE.
		int val = getInt(key);
		val++;
		putInt(key, val);
		return val;
	}

}
