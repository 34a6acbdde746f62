/*
 * Opens the app's SQLite database through one cached SQLiteOpenHelper, which creates all three
 * tables in onCreate the first time the database is opened. Photos are tied to albums by the
 * album_code text column, not by a foreign key. Local files are tied to photos by uniqueId.
 */
package com.drabezo.mobileapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local DB: albums, photos, and the local files of photos (localPhotos). One helper per
 * application context.
 */
public class DrabeZoDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "drabezo.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
	 * changes nothing, so a schema change needs upgrade code there as well.
	 */
	private static final int DB_VERSION = 1;

	private static DrabeZoDB instance;
	private Context appCtx;

	private DrabeZoDB(Context appCtx) {
		super(appCtx, DB_NAME, null, DB_VERSION);
		this.appCtx = appCtx;
	}

	public static synchronized DrabeZoDB getInstance(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		// Contexts are compared by identity, so a different application context replaces the
		// cached helper. Keying on getApplicationContext() keeps a passed-in activity out of the
		// static instance.
		if (instance == null || instance.appCtx != appCtx) {
			instance = new DrabeZoDB(appCtx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are matched by _id on replace; album_code and uniqueId are looked up, not unique.
		db.execSQL("CREATE TABLE albums ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "album_code TEXT, "
				+ "album_name TEXT, "
				+ "album_privacy INTEGER, "
				+ "album_description TEXT, "
				+ "location_description TEXT, "
				+ "participants_photo_count INTEGER, "
				+ "album_owner_id TEXT, "
				+ "needs_sync INTEGER, "
				+ "sync_time_stamp INTEGER, "
				+ "time_updated INTEGER, "
				+ "location_geocode TEXT)");
		// SQLite has no boolean type, so flags such as isSynced and needs_sync are stored as
		// INTEGER columns.
		db.execSQL("CREATE TABLE photos ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uniqueId TEXT, "
				+ "url TEXT, "
				+ "album_code TEXT, "
				+ "thumb_url TEXT, "
				+ "created_on INTEGER, "
				+ "extension TEXT, "
				+ "like_count INTEGER, "
				+ "isSynced INTEGER)");
		db.execSQL("CREATE TABLE localPhotos ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uniqueId TEXT, "
				+ "path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version of the schema exists so far.
	}
}
