package com.drabezo.mobileapp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual table to map actual local file to the remote Photo object.
 */

public class LocalPhoto {
  private String path;
  private String photoId;
  private long dbId;

  public LocalPhoto setPath(String path) {
    this.path = path;
    return this;
  }

  public String getPath() {
    return path;
  }

  public String getPhotoId() {
    return photoId;
  }

  public LocalPhoto setPhotoId(String photoId) {
    this.photoId = photoId;
    return this;
  }

  /**
   * Persist the object into DB
   * @return true/false for successful/failure (Handle this in callers)
   */
  public boolean save() {
    // The _id is resolved here before any values are built, so an existing uniqueId row is updated
    // rather than duplicated.
    SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getWritableDatabase();

    ContentValues values = new ContentValues();

    // try getting the row ID by PhotoId during save(), when there is one
    if (getDbId() < 1 && getPhotoId() != null) {
      // loadByPhotoId returns its receiver even when no row matches; the fresh object then keeps
      // dbId 0, and save inserts a new row.
      LocalPhoto dbPhoto = new LocalPhoto().loadByPhotoId(getPhotoId());
      if (dbPhoto != null) {
        setDbId(dbPhoto.getDbId());
      }
    }

    // _id is left out when it is not positive, so SQLite assigns a new one on insert.
    if (getDbId() > 0) {
      values.put("_id", getDbId()); // this id should be null to make it autoincrement, but could be used for the upsert for updates
    }
    if (getPhotoId() != null) {
      values.put("uniqueId", getPhotoId());
    }
    if (getPath() != null) {
      values.put("path", getPath());
    }

    // Replace deletes any row with the same key and inserts a new one, so a column not put here
    // (null photoId or path) loses its stored value. Returns -1 on failure.
    long rowID = db.replace("localPhotos", null, values); // true "upsert" :)

    if (rowID < 0) {
      // faled saving record
      return false;
    } else {
      setDbId(rowID); // set dbID so that right record is used in any future updates
      return true;
    }
  }

  /**
   * Initialize the object from the photo id
   * @return this object, filled from the DB if a matching row exists
   */
  public LocalPhoto loadByPhotoId(String photoID) {
    SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getReadableDatabase();

    Cursor cursor = db.query("localPhotos", null,
        "uniqueId=?", new String[] {photoID}, null, null, null, null);

    if (cursor != null) {
      // Only the first matching row is used; with no match every field keeps its current value.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        fromCursor(cursor);
      }

      cursor.close();
    }

    return this;
  }

  /**
   * Initialize the object from Photo file path
   * @return this object, filled from the DB if a matching row exists
   */
  public LocalPhoto loadByPhotoPath(String path) {
    SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getReadableDatabase();

    Cursor cursor = db.query("localPhotos", null,
            "path=?", new String[] {path}, null, null, null, null);

    if (cursor != null) {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        fromCursor(cursor);
      }

      cursor.close();
    }

    return this;
  }

  /**
   * Load from current position in the cursor
   * @param c database cursor
   */
  private void fromCursor(Cursor c){
    // Every read column must exist in the cursor.
    setDbId(c.getLong(c.getColumnIndex("_id")));
    setPhotoId(c.getString(c.getColumnIndex("uniqueId")));
    setPath(c.getString(c.getColumnIndex("path")));
  }

  public long getDbId() {
    return dbId;
  }

  public void setDbId(long dbId) {
    this.dbId = dbId;
  }

  /**
   * Get full list of local photos currently being tracked.
   * @return list of all local photos
   */
  public static List<LocalPhoto> getAllLocalPhotos() {
    SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getReadableDatabase();

    List<LocalPhoto> photoList = new ArrayList<LocalPhoto>();

    Cursor cursor = db.query("localPhotos", null,
        null, null, null, null, null, null);

    if (cursor != null) {
      // Walks from before the first row, so an empty table yields an empty list.
      while (cursor.moveToNext()) {
        LocalPhoto p = new LocalPhoto();
        p.fromCursor(cursor);
        photoList.add(p);
      } // end while

      cursor.close();
    } // end if

    return photoList;
  }
}
