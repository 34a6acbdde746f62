package com.drabezo.mobileapp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.util.Log;

import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.AutoImportService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-import settings live in SharedPrefs; all times here are Unix seconds, not milliseconds.
 */
public class AutoImportUtils {
	
	private static String TAG = AutoImportUtils.class.getSimpleName();
	
	// units are in seconds
	public static int MIN_DISCARD_AND_DONT_ASK_DELAY_SEC = 3 * 24 * 60 * 60;
	/**
	 * Each discard with 'don't ask' multiplies the next quiet period by this factor: 3 days, then
	 * 9, then 27.
	 */
	public static int DISCARD_AND_DONT_ASK_FACTOR = 3;
	public static int SAVE_AND_DONT_ASK_DELAY_SEC = 3 * 60 * 60;
	
	public static final int MODE_ASK = 1;
	public static final int MODE_SAVE = 2;
	public static final int MODE_DISCARD = 3;

	public static String getAlbumCode() {
		return SharedPrefs.getString(SharedPrefs.AUTO_IMPORT_ALBUM_CODE);
	}

	public static void setAlbumCode(String albumCode) {
		SharedPrefs.putString(SharedPrefs.AUTO_IMPORT_ALBUM_CODE, albumCode);
		
		if (albumCode != null) {
			AlbumService.setSelectedAlbumCode(albumCode);
		}
	}
	
	public static long getEventStartTime() {
		return SharedPrefs.getLong(SharedPrefs.AUTO_IMPORT_EVENT_START_TIME);
	}

	public static void setEventStartTime(long ts) {
		SharedPrefs.putLong(SharedPrefs.AUTO_IMPORT_EVENT_START_TIME, ts);
	}

	public static int getMode() {
		// Once the 'don't ask' period has expired this reports MODE_ASK, whatever mode is stored.
		return shouldAsk() ? MODE_ASK : SharedPrefs.getInt(SharedPrefs.AUTO_IMPORT_MODE);
	}

	public static void setMode(int value) {
		SharedPrefs.putInt(SharedPrefs.AUTO_IMPORT_MODE, value);		
	}
	
	public static long getLastImportTime() {
		long lastImportTime = SharedPrefs.getLong(SharedPrefs.AUTO_IMPORT_LAST_IMPORT_TIME);
		// don't import pictures that were taken before event start.
		return Math.max(lastImportTime, getEventStartTime());
	}
	
	public static void setLastImportTimeSec(long ts) {
		// A negative timestamp means "now", converted to seconds to match the media store's
		// date_added.
		SharedPrefs.putLong(SharedPrefs.AUTO_IMPORT_LAST_IMPORT_TIME, (ts < 0) ? System.currentTimeMillis() / 1000 : ts);
	}
	
	/**
	 * @return the 'don't ask' period applied after a discard, never shorter than the minimum.
	 */
	
	public static long getDiscardDontAskDelaySec() {
		return Math.max(MIN_DISCARD_AND_DONT_ASK_DELAY_SEC, SharedPrefs.getLong(SharedPrefs.DISCARD_DONT_ASK_DELAY_SEC));
	}

	private static void setDiscardDontAskDelaySec(long sec) {
		SharedPrefs.putLong(SharedPrefs.DISCARD_DONT_ASK_DELAY_SEC, sec);
	}
	
	private static long getDontAskExpirySec() {
		return SharedPrefs.getLong(SharedPrefs.DONT_ASK_EXPIRY_SEC);
	}

	private static void setDontAskExpirySec(long sec) {
		SharedPrefs.putLong(SharedPrefs.DONT_ASK_EXPIRY_SEC, sec);
	}
	
	/**
	 * Saving gives a fixed 3-hour quiet period and puts the discard delay back to its 3-day
	 * minimum. Discarding uses the current delay and then triples the stored one.
	 */
	public static void onDontAsk(int mode) {
		long currTime = System.currentTimeMillis() / 1000;
		
		if (mode == MODE_SAVE) {
			setDontAskExpirySec(currTime + SAVE_AND_DONT_ASK_DELAY_SEC);
			setDiscardDontAskDelaySec(MIN_DISCARD_AND_DONT_ASK_DELAY_SEC);
		} else if (mode == MODE_DISCARD) {
			long dontAskDelay = getDiscardDontAskDelaySec();
			setDontAskExpirySec(currTime + dontAskDelay);
			
			// Example: 259200 s (3 days) now, and 777600 s (9 days) after the next discard.
			setDiscardDontAskDelaySec(DISCARD_AND_DONT_ASK_FACTOR * dontAskDelay);
		}
	}
	
	public static boolean shouldAsk() {
		// Asking resumes only once the stored expiry is strictly in the past.
		return getDontAskExpirySec() < (System.currentTimeMillis() / 1000);
	}
	
	public static void reset() {
		// Passing null clears the stored code but leaves the selected album unchanged.
		setAlbumCode(null);
		setEventStartTime(0);
		// Zero is stored as given, so getLastImportTime() falls back to the event start.
		setLastImportTimeSec(0);		
	}
	
	/**
	 * Import all images added since the stored last import time, then store lastImportTime as the new last import time.
	 * If fileNamesToImport is given - use that instead of iterating on the photo DB.
	 */
	
	public static void onImport(long lastImportTime, List<String> fileNamesToImport) {
		List<String> fileNames = fileNamesToImport != null ? fileNamesToImport : getLatestImages(getLastImportTime());
		
		setLastImportTimeSec(lastImportTime);
		AutoImportService.resetLastImageCount();
		PhotoService.importPhotos(DrabeZoApp.ctx, fileNames, getAlbumCode(), true);
		BackgroundUploader.forceStart("autoImport");
	}
	
	/**
	 * Set the last import time to the given time; if incrementDelay is set, also switch to discard mode
	 * and start the discard 'don't ask' period.
	 */
	
	public static void onDiscard(long lastImportTime, boolean incrementDelay) {
		setLastImportTimeSec(lastImportTime);
		
		if (incrementDelay) {
			setMode(MODE_DISCARD);
			onDontAsk(MODE_DISCARD);
		}
	}
	
	/**
	 * Returns the date the image was added to the media store.
	 * 
	 * @param imagePath
	 *            full file path
	 * @return the media store date added, or 0 if the image is not found.
	 */

	public static Long getPhotoCreationDate(String imagePath) {
		Cursor cursor = null;
		// Stays 0 if the resolver or cursor is missing or the query throws.
		Long creation = 0L;

		try {
			String selection = "_data = ?";
			String[] selectionArgs = { imagePath };
			String dateAddedField = MediaStore.Images.Media.DATE_ADDED;

			ContentResolver cr = DrabeZoApp.ctx.getContentResolver();
			if (cr == null) {
				String errorMsg = "Could not get content resolver";
				Log.e(TAG, errorMsg);
				DrabeZoApp.trk.error(ErrorCode.NULL_CONTENT_RESOLVER, errorMsg, "AutoImportUtils.getPhotoCreationDate()");
				return creation;
			}
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, dateAddedField);
			if (cursor == null) {
				// The internal store is tried only when the external query returns null, not when
				// it returns no rows.
				cursor = cr.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, selection, selectionArgs, dateAddedField);
			}
			
			if (cursor == null) {
				String errorMsg = "Could not get image information from media store";
				Log.e(TAG, errorMsg);
				DrabeZoApp.trk.error(ErrorCode.NULL_CURSOR, errorMsg, "AutoImportUtils.getPhotoCreationDate()");
				return creation;
			}

			while (cursor.moveToNext()) {
				// Rows are sorted by date added, ascending, so if several rows share the path the
				// latest one wins.
				creation = cursor.getLong(cursor.getColumnIndexOrThrow(dateAddedField));
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return creation;
	}

	/**
	 * get all the camera images added after the lastAddedTS parameter (a unix timestamp measured in seconds).
	 * 
	 * the result order is by date added (ascending order)
	 * 
	 * @param lastAddedTS
	 * @return the file paths of the matching images.
	 */
	
	public static List<String> getLatestImages(long lastAddedTS) {
		List<String> imgs = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Strictly greater: an image added in the same second as lastAddedTS is not returned.
			String selection = "date_added > ?";
			String[] selectionArgs = { Long.toString(lastAddedTS) };
			String dateAddedField = MediaStore.Images.Media.DATE_ADDED;
			
			ContentResolver cr = DrabeZoApp.ctx.getContentResolver();
			if (cr == null) {
				String errorMsg = "Could not get content resolver";
				Log.e(TAG, errorMsg);
				DrabeZoApp.trk.error(ErrorCode.NULL_CONTENT_RESOLVER, errorMsg, "AutoImportUtils.getLatestImages()");
				return imgs;
			}
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, dateAddedField);
			if (cursor == null) {
				cursor = cr.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, selection, selectionArgs, dateAddedField);
			}
			
			if (cursor == null) {
				String errorMsg = "Could not get image information from media store";
				Log.e(TAG, errorMsg);
				DrabeZoApp.trk.error(ErrorCode.NULL_CURSOR, errorMsg, "AutoImportUtils.getLatestImages()");
				return imgs;
			}
			
			while (cursor.moveToNext()) {
				String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				// The DESCRIPTION column is what gets checked as the title.
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));
				
				if (isValidImage(fileName, mimeType, title)) {
					imgs.add(fileName);
				}
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return imgs;
	}
	
	/**
	 * An image needs an image/ MIME type and a camera-like path, and must not mention drabezo.
	 */
	private static boolean isValidImage(String fileName, String mimeType, String title) {
		return mimeType != null && mimeType.startsWith("image/") &&
				isFromCamera(fileName) &&
				!isDrabeZoPhoto(fileName, title);
	}
	
	private static boolean isFromCamera(String fileName) {
		// Substring match anywhere in the path, ignoring case, e.g. "/sdcard/DCIM/Camera/a.jpg".
		return Utils.containsIgnoreCase(fileName, "dcim") ||
         		Utils.containsIgnoreCase(fileName, "100media") ||
         		Utils.containsIgnoreCase(fileName, "cam");
	}

	private static boolean isDrabeZoPhoto(String fileName, String title) {
		// Images whose path or description mention drabezo are left out of the import.
		return Utils.containsIgnoreCase(fileName, "drabezo") || Utils.containsIgnoreCase(title, "drabezo");
	}

	@SuppressWarnings("unused")
	private static String cursorToString(Cursor cursor) {
		StringBuilder sb = new StringBuilder();
		int cols = cursor.getColumnCount();
		
		for (int i = 0; i < cols; i++) {
			sb.append(cursor.getColumnName(i));
			sb.append('=');
			sb.append(cursor.getString(i));
			sb.append(", ");
		}
		
		return sb.toString();
	}
}
