/*
 * Holds one album's fields, fills them from JSON, a database cursor or setters, and writes a small
 * JSON form back. String setters mark the object changed only when the value differs, while
 * numeric setters always do; observers are never notified here, so a caller must call
 * notifyObservers. Photo paths come from in-memory thumbnails when set, otherwise from the album's
 * files on the device through PhotoService.
 */
package com.drabezo.mobileapp.model;

import android.content.Context;
import android.database.Cursor;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.ThumbnailItem;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends AbstractModel {

    /**
     * Values for the privacy field; a new album starts as UNLISTED.
     */
    public static int UNLISTED = 0;
    public static int PUBLIC = 1;
    public static int PRIVATE = 2;

    private String albumCode;
    private Integer albumDbId;
    private String userId;
    private Long timeUpdated;
    private String description;
    private String locationDescription;
    private String locationGeoCode;
    private String title;

    private Integer privacy = UNLISTED;
    private Integer participantsPhotoCount = 0;

    private String coverImage;

    /**
     * Stays null until addThumbItem or setThumbs is called; while null, getPhotoPaths falls back
     * to device files.
     */
    private ArrayList<ThumbnailItem> thumbs = null;

    public Album() {
        super();
    }

    public Album(String albumCode) {
        setAlbumCode(albumCode);
    }

    /**
     * Writes only code, title and description, under the keys event_id, name and description; null
     * fields are left out, so an album with none of them gives an empty object.
     */
    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        if (albumCode != null) {
            json.put("event_id", albumCode);
        }
        if (title != null) {
            json.put("name", title);
        }
        if (description != null) {
            json.put("description", description);
        }
        return json.toString();
    }

    /**
     * Fills this instance in place and returns it; keys absent from the JSON leave existing values
     * untouched.
     */
    public Album fromJSONString(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        return fromJSON(jsonObject);

    }

    /**
     * Splits the value into a String or a Number; any other type leaves both null. Each setter
     * then gets the matching form, so a numeric title becomes a null title and a non-numeric
     * privacy is ignored.
     */
    private void mapJson(String key, Object jsonValue) {
        String sValue = null;
        Number nValue = null;
        try {
            if (jsonValue instanceof String) {
                sValue = (String) jsonValue;
            } else if (jsonValue instanceof Number) {
                nValue = (Number) jsonValue;
            }
        } catch (Exception e) {
            // Ignore
        }
        // Two key names map to the same field for code, title and description; if both appear, the
        // later key in iteration order wins.
        if (key.equals("event_id") || key.equals("album_code")) setAlbumCode(sValue);
        else if (key.equals("title") || key.equals("name")) setTitle(sValue);
        else if (key.equals("description") || key.equals("album_description")) setAlbumDescription(sValue);
        else if (key.equals("album_privacy_type")) {
            if(nValue!=null)
                setPrivacy(nValue.intValue());
        }
        else if (key.equals("album_location_description")) setLocationDescription(sValue);
        else if (key.equals("owner")){
            // An "owner" of "false", or one that is not a string, keeps the existing user id.
            if(sValue!=null && !sValue.equals("false")){
                setUserId(sValue);
            }
        }
        else if (key.equals("sync_time_stamp") && nValue != null) setSyncTimeStamp(nValue.longValue());
        // Ignore invalid or unknown keys


    }

    /**
     * Reads one row into this album. If the album had no pending change before, the flag raised by
     * the setters is cleared at the end, so loading does not count as a change; an album already
     * changed stays changed.
     */
    public void fromCursor(Cursor cursor) {
        boolean shouldClearChanged = false;

        if (!this.hasChanged()) {
            shouldClearChanged = true;
        }

        // The query must select every column named here, since each value is fetched by column
        // name.
        setAlbumCode(cursor.getString(cursor
                .getColumnIndex("album_code")));
        setTitle(cursor.getString(cursor.getColumnIndex("album_name")));
        setPrivacy(cursor.getInt(cursor.getColumnIndex("album_privacy")));
        setAlbumDescription(cursor.getString(cursor
                .getColumnIndex("album_description")));
        setLocationDescription(cursor.getString(cursor
                .getColumnIndex("location_description")));

        setParticipantsPhotoCount(cursor.getInt(cursor
                .getColumnIndex("participants_photo_count")));

        setUserId(cursor.getString(cursor
                .getColumnIndex("album_owner_id")));
        setTimeUpdated(cursor.getLong(cursor
                .getColumnIndex("time_updated")));
        setAlbumDbId(cursor.getInt(cursor.getColumnIndex("_id")));

        setSyncTimeStamp(cursor.getLong(cursor.getColumnIndex("sync_time_stamp")));

        // The needs_sync column becomes the sync status.
        setSyncStatus(cursor.getInt(cursor.getColumnIndex("needs_sync")));

        setLocationGeoCode(cursor.getString(cursor.getColumnIndex("location_geocode")));

        if (shouldClearChanged) {
            clearChanged();
        }
    }

    @Override
    public String toString() {
        return title + " - " + albumCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if(!Utils.equals(userId, this.userId)){
            this.userId = userId;
            setChanged();
        }
    }

    public String getTitle() {
        // A title equal to the four-letter text null is shown as "Album " plus the code, for
        // example Album X7; a real null title is returned as null.
        return "null".equals(title)?"Album "+getAlbumCode():title;
    }

    public void setTitle(String title) {
        if (!Utils.equals(title, this.title)) {
            // The comparison above uses the raw input, so setting the same untranslated title
            // again still counts as a change. replaceAll then swaps every occurrence of the word
            // Album for the localized string.
            if (title != null && title.indexOf("Album") != -1) {
                title = title.replaceAll("Album", Utils.i18n(R.string.album));
            }
            this.title = title;
            setChanged();
        }
    }

    public String getAlbumCode() {
        return albumCode;
    }

    public void setAlbumCode(String albumCode) {
        if (!Utils.equals(albumCode, this.albumCode)) {
            this.albumCode = albumCode;
            setChanged();
        }
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        if (!Utils.equals(locationDescription, this.locationDescription)) {
            this.locationDescription = locationDescription;
            setChanged();
        }
    }

    public Integer getParticipantsPhotoCount() {
        return participantsPhotoCount;
    }

    /**
     * Unlike the string setters, the numeric setters mark the album changed even when the value is
     * the same.
     */
    public void setParticipantsPhotoCount(int participantsPhotoCount) {
        this.participantsPhotoCount = participantsPhotoCount;
        setChanged();
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
        setChanged();
    }

    public Integer getAlbumDbId() {
        return albumDbId;
    }

    public void setAlbumDbId(Integer albumDbId) {
        this.albumDbId = albumDbId;
        setChanged();
    }

    public Long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
        setChanged();
    }

    public void setAlbumDescription(String description) {
        if (!Utils.equals(description, this.description)) {
            this.description = description;
            setChanged();
        }
    }

    public String getAlbumDescription() {
        return description;
    }

    /**
     * Counts the album's files on the device; the context is not used, and a null file array
     * counts as zero.
     */
    public Integer getPhotoCount(Context ctx) {
        File[] files = PhotoService
                .getDevicePhotoFilesByAlbumCode(getAlbumCode());
        if (files == null)
            return 0;
        else
            return files.length;
    }

    public String getLocationGeoCode() {
        return locationGeoCode;
    }

    public void setLocationGeoCode(String locationGeoCode) {
        if (!Utils.equals(locationGeoCode, this.locationGeoCode)) {
            this.locationGeoCode = locationGeoCode;
            setChanged();
        }
    }

    public String getLocationLatitude() {
        // Expects a geocode of the form latitude,longitude, and both getters return the text -1
        // when there is none. A value without a comma gives the whole string as latitude and no
        // second element for the longitude.
        return getLocationGeoCode() == null ? "-1" : getLocationGeoCode().split(",")[0];
    }

    public String getLocationLongitude() {
        return getLocationGeoCode() == null ? "-1" : getLocationGeoCode().split(",")[1];
    }

    /**
     * Combines description, code, location description, title, privacy, sync timestamp and owner
     * by the usual prime 31 scheme; the database id, photo count and geocode do not affect it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result
                + ((albumCode == null) ? 0 : albumCode.hashCode());
        result = prime
                * result
                + ((locationDescription == null) ? 0 : locationDescription
                .hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((privacy == null) ? 0 : privacy.hashCode());
        result = prime * result + ((getSyncTimeStamp() == null) ? 0 : getSyncTimeStamp().hashCode());
        result = prime * result + ((userId != null) ? userId.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two albums count as equal when their hash codes match, so a change to any hashed field
        // changes equality.
        return (obj instanceof Album) && (hashCode() == obj.hashCode());
    }

    public Album fromJSON(JSONObject json) throws JSONException {

        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            mapJson(key, json.get(key));
        }
        return this;

    }

    public boolean isValid() {
        return (Utils.isAlbumCodeValid(getAlbumCode()));
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * @param thumbItem Add an new thumb to the album in memory
     * @return The modified album object
     */
    public Album addThumbItem(ThumbnailItem thumbItem) {
        if (thumbs == null) {
            thumbs = new ArrayList<ThumbnailItem>();
        }
        thumbs.add(thumbItem);
        return this;
    }

    /**
     * @return  Thumbnail collection
     */
    public ArrayList<ThumbnailItem> getThumbs() {
        return thumbs;
    }
    /**
     * @return Set thumbnail collection using pre-existing list of thumbnails. Replaces any previously added items
     */
    public Album setThumbs(ArrayList<ThumbnailItem> thumbs) {
        this.thumbs = thumbs;
        return this;
    }

    public String getThumbPath( int position ){
        // Returns null when thumbs is unset or the position is at or beyond its size.
        return (getThumbs()!=null&&(getThumbs().size()>position))?getThumbs().get(position).getSdCardPath():null;
    }

    /**
     *
     * @return Paths of the album's photos, from the in-memory thumbs if set, otherwise from the device
     */
    public String[] getPhotoPaths() {
        if (thumbs != null) {
            String[] paths = new String[thumbs.size()];
            int i = 0;
            for (ThumbnailItem t : thumbs) {
                paths[i++] = t.getSdCardPath();
            }
            return paths;
        }
        else {
            // Returns null when PhotoService gives no file array, whereas getPhotoCount reports
            // zero in that case.
            File[] files = PhotoService.getDevicePhotoFilesByAlbumCode(albumCode);
            if (files == null)
                return null;
            String[] paths = new String[files.length];
            int i = 0;
            for (File f : files) {
                paths[i++] = f.getAbsolutePath();
            }

            return paths;
        }
    }


    public String getDisplayName(){
        // Falls back to the location description only when the title is null.
        return getTitle()!=null?getTitle():getLocationDescription();
    }

    public String getDisplayDescription(){
        return getLocationDescription();
    }

}
