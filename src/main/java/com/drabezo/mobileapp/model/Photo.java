/*
 * Holds one photo's metadata, filled either from a row of the local "photos" table or from a
 * server JSON record, and written back to that table by save(). save() first looks up an existing
 * row by unique id so that its replace overwrites that row instead of adding a second one. The
 * local file path comes from PhotoService by photo id and is never stored here. The file name is
 * split into photo id and extension by setName() and joined again by getName().
 */
package com.drabezo.mobileapp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoDB;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {

  private String photoId;
  private String extension; // ex: ".jpg"
  private String caption;
  private String url;
  private String thumbUrl;
  private Long createdOn; // in mills since epoch
  private long dbId;
  /**
   * Starts false, and fromJSONObject() leaves it untouched, so a photo built from JSON counts as
   * unsynced until it is set.
   */
  private Boolean isPhotoSynced = false; // stores the sync-status to Server
  private String albumCode; // to map photos to album
  private Integer likeCount;
  private Boolean isIlike = false;

  private Boolean isLowResolution = false; //flag to recognize lowResolution photo in the list

  public String getPhotoId() {
    return photoId;
  }


  public Photo setPhotoId(String photoId) {
    this.photoId = photoId;
    return this;
  }


  public String getPath() {
    return PhotoService.getLocalPhotoPath(getPhotoId());
  }


  public String getCaption() {
    return caption;
  }

  public Photo setCaption(String caption) {
    this.caption = caption;
    return this;
  }


  public String getUrl() {
    return url;
  }

  public Photo setUrl(String url) {
    this.url = url;
    return this;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }

  public Photo setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
    return this;
  }

  public Long getCreatedOn() {
    return createdOn;
  }

  public Photo setCreatedOn(Long createdOn) {
    this.createdOn = createdOn;
    return this;
  }

  @Override
  public String toString() {
    // For example, id "abc" that is not synced prints as "abc(false)".
    return photoId + "(" + isPhotoSynced() + ")";
  }

  public Boolean isPhotoSynced() {
    return isPhotoSynced;
  }

  public Photo setPhotoSynced(Boolean isPhotoSynced) {
    this.isPhotoSynced = isPhotoSynced;
    return this;
  }

  public long getDbId() {
    return dbId;
  }

  public Photo setDbId(long id) {
    this.dbId = id;
    return this;
  }

  public String getAlbumCode() {
    return albumCode;
  }

  public Photo setAlbumCode(String albumCode) {
    this.albumCode = albumCode;
    return this;
  }

  /**
   * Load from current position in the cursor
   * @param c               database cursor
   * @return                this photo object
   */
  public Photo fromCursor(Cursor c) {
    setDbId(c.getLong(c.getColumnIndex("_id")));
    setPhotoId(c.getString(c.getColumnIndex("uniqueId")));
    setUrl(c.getString(c.getColumnIndex("url")));
    setThumbUrl(c.getString(c.getColumnIndex("thumb_url")));
    setCreatedOn(c.getLong(c.getColumnIndex("created_on")));
    // The column is stored as an integer, so any nonzero value means synced.
    setPhotoSynced(c.getInt(c.getColumnIndex("isSynced")) != 0);
    setAlbumCode(c.getString(c.getColumnIndex("album_code")));
    setExtension(c.getString(c.getColumnIndex("extension")));
    setLikeCount(c.getInt(c.getColumnIndex("like_count")));
    return this;
  }

  /**
   * Load from JSONObject
   * @param rec             JSON object
   * @return                this photo object
   * @throws JSONException
   */
  public Photo fromJSONObject(JSONObject rec) throws JSONException {
    // getString, getLong and getInt throw JSONException when a key is missing, so a record without
    // "caption" or "likes" fails the whole load.
    setPhotoId(rec.getString("photo_id"));
    setCaption(rec.getString("caption"));
    setUrl(rec.getString("photo_url"));
    setThumbUrl(rec.getString("thumb_url"));
    setCreatedOn(rec.getLong("created_on"));
    // The extension is not part of the record and is always set to ".jpg".
    setExtension(".jpg");
    setLikeCount(rec.getInt("likes"));
    return this;
  }

  public String getExtension() {
    return extension;
  }

  public Photo setExtension(String extension) {
    this.extension = extension;
    return this;
  }

  public String getName() {
    return getPhotoId() + getExtension();
  }

  /**
   * Persist the current object into the local DB.
   */
  public boolean save() {
    SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getWritableDatabase();

    ContentValues values = new ContentValues();

    // try getting the row ID by PhotoId during save()
    if (getDbId() < 1) {
      Photo dbPhoto = PhotoService.getPhotoByUniqueIdFromLocalDB(getPhotoId());
      if (dbPhoto != null) {
        setDbId(dbPhoto.getDbId());
      }
    }

    if (getDbId() > 0) {
      values.put("_id", getDbId()); // this id should be null to make it autoincrement, but could be used for the upsert for updates
    }
    // Null fields are left out of the values. Because replace deletes the conflicting row and
    // inserts a new one, a column that is left out gets its default value instead of keeping the
    // old one.
    if (getPhotoId() != null) {
      values.put("uniqueId", getPhotoId());
    }
    if (getUrl() != null) {
      values.put("url", getUrl());
    }
    if (getAlbumCode() != null) {
      values.put("album_code", getAlbumCode());
    }
    if (getThumbUrl() != null) {
      values.put("thumb_url", getThumbUrl());
    }
    // A created time of zero or less is treated as unset and is not written.
    if (getCreatedOn() != null && getCreatedOn() > 0 ) {
      values.put("created_on", getCreatedOn());
    }
    if (getExtension() != null) {
      values.put("extension", getExtension());
    }
    if (getLikeCount() != null) {
      values.put("like_count", getLikeCount());
    }

    values.put("isSynced", isPhotoSynced());

    long rowID = db.replace("photos", null, values); // true "upsert" :)

    // SQLiteDatabase.replace returns -1 when the write fails.
    if (rowID < 0) {
      // faled saving record
      return false;
    } else {
      // Keeping the returned row id means a later save() skips the lookup and replaces this same
      // row.
      setDbId(rowID); // set dbID so that right record is used in any future updates
      return true;
    }
  }

  public Photo setName(String name) {
    // The split happens at the last dot: "a.b.png" gives id "a.b" and extension ".png", and "abc"
    // with no dot gives id "abc" and an empty extension.
    int pos = name.lastIndexOf(".");
    if (pos == -1) {
      setPhotoId(name);
      setExtension("");
    } else {
      setPhotoId(name.substring(0, pos));
      setExtension(name.substring(pos));
    }
    return this;
  }

  public Integer getLikeCount() {
    return likeCount;
  }

  public void setLikeCount(Integer likeCount) {
    this.likeCount = likeCount;
  }

  public Boolean getIlike() {
    return isIlike;
  }

  public void setIlike(Boolean ilike) {
    isIlike = ilike;
  }

  public Boolean getIsLowResolution() {
    return isLowResolution;
  }

  public void setIsLowResolution(Boolean lowResolution) {
    this.isLowResolution = lowResolution;
  }
}
