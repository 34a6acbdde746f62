/*
 * Keeps the app's albums in step across three places: the local SQLite "albums" table, the album
 * folders on disk, and the server's HTTP API, plus per-album push-notification channels named
 * "album_notif_" followed by the album code. Server JSON is parsed into Album objects, merged
 * field by field into the local table, and read back as lists or maps keyed by album code for
 * comparison. Saving or joining an album subscribes it to its channel, and leaving unsubscribes
 * it. Sharing builds the message text, logs it through the tracker, and records the album as
 * permitted for sync in shared preferences.
 */
package com.drabezo.mobileapp.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.analytics.ArrayBasedSplitTest;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.exceptions.DrabeZoSyncException;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Args;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.DrabeZoDB;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.tentica.sdk.CustomIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static except the inner AsyncTask, which needs an AlbumService instance only so
 * it can be created.
 */
public class AlbumService {

  //key = album code
  //value = whatever
  private static Map<String, Object> subscribedAlbums = new HashMap<String, Object>();

  /**
   * Once any album has been found, the preference flag is set and later calls return true without
   * querying the database. Nothing here clears the flag, so deleting every album afterwards still
   * returns true.
   */
  public static boolean isUserHadAlbums(Context ctx) {
    boolean hasAlbums = true;
    if (!SharedPrefs.getBool(SharedPrefs.IS_USER_HAS_ALBUMS)) {
      List<Album> allAlbums = new ArrayList<Album>();
      getAllAlbums(ctx, allAlbums);
      if (allAlbums.isEmpty()) {
        hasAlbums = false;
      } else {
        SharedPrefs.putBool(SharedPrefs.IS_USER_HAS_ALBUMS, true);
      }
    }
    return hasAlbums;
  }

  /**
   * The caller's list is cleared first, so it ends up holding only this response's albums. Entries
   * that fail isValid() are dropped. A JSON error partway through keeps the albums added before
   * it.
   */
  public static void jsonToAlbumList(String jsonAlbums, List<Album> albumList) {
    albumList.clear();
    JSONArray jsonArray;
    try {
      jsonArray = new JSONObject(jsonAlbums).getJSONArray("events");
      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject rec = jsonArray.getJSONObject(i);
        Album album = new Album();
        album.fromJSON(rec);
        if(album.isValid()) {
          albumList.add(album);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }


  //Single album json object  converting it into album
  public static Album convertSingleJsonToAlbum(String jsonAlbum) {
    JSONObject jsonAlbumObject;
    Album album = new Album();
    try {
      jsonAlbumObject = new JSONObject(jsonAlbum);
      String albumCode = jsonAlbumObject.getString("event_id");
      album.setAlbumCode(albumCode);


      String name = jsonAlbumObject.getString("name");
      if (!(name.equalsIgnoreCase("null"))) {
        album.setTitle(name);
      }

      String desc = jsonAlbumObject.getString("album_description");
      if (!(desc.equalsIgnoreCase("null"))) {
        album.setAlbumDescription(desc);
      }

      int privacy = jsonAlbumObject.getInt("album_privacy_type");
      album.setPrivacy(privacy);


      String locDesc = jsonAlbumObject.getString("album_location_description");
      if (!(locDesc.equalsIgnoreCase("null"))) {
        album.setLocationDescription(locDesc);
      }


      String owner = jsonAlbumObject.getString("owner");
      if (!(owner.equalsIgnoreCase("null"))) {
        album.setUserId(owner);
      }

      // getLong throws when the key is absent, so a response without sync_time_stamp gives an
      // Album without it.
      album.setSyncTimeStamp(jsonAlbumObject.getLong("sync_time_stamp"));


    } catch (JSONException e) {
      e.printStackTrace();
    }
    return album;
  }

  //json albums converting them into list
  public static List<Album> convertJsonAlbumsToList(String jsonAlbums) {
    List<Album> albumList = new ArrayList<Album>();
    JSONArray jsonArray;
    try {
      jsonArray = new JSONObject(jsonAlbums).getJSONArray("albums");
      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject rec = jsonArray.getJSONObject(i);
        Album album = new Album();
        album.setAlbumCode(rec.getString("event_id"));
        album.setTitle(rec.getString("name"));
        albumList.add(album);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return albumList;
  }

  //album List converting it into json
  public static String convertAlbumListToJson(List<Album> albumList) {
    JSONArray jsonArray = new JSONArray (albumList);
    return jsonArray.toString();
  }


  /** Edit existing album */
  public static void editAlbumSettings (Context ctx, String albumCode) {
    // The intent is built from the application context but started from the given one.
    // AlbumSettingsActivity reads the code from the "tagAlbumCode" extra, the same key the sharing
    // and notification code uses.
    Intent myIntent = new Intent(ctx.getApplicationContext(), AlbumSettingsActivity.class);
    myIntent.putExtra("tagAlbumCode", albumCode);
    ctx.startActivity(myIntent);
  }

  /**
   * Returns a relative label such as "5 minutes ago" for the newest file in the album folder. It
   * returns "Sometime" when listFiles gives null (the folder is missing) or an empty array.
   */
  public static String getAlbumDateByLastPhotoTimeStamp(Context applicationContext, String albumCode) {
    String result;
    File dir = new File(Utils.getAlbumFolder(albumCode));
    File[] images = dir.listFiles();
    if (images != null && images.length > 0) {
      // Sorting ascending by last-modified time puts the newest file last, which is the element
      // read next.
      Arrays.sort(images, new Comparator<File>(){
        public int compare(File f1, File f2) {
          return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
        }});
      long lastImageTime = images[images.length-1].lastModified();
      long currentTime = Calendar.getInstance().getTimeInMillis();
      result = (DateUtils.getRelativeTimeSpanString(lastImageTime, currentTime, 0).toString());
    } else {
      result = "Sometime";
    }
    return result;
  }

  /**
   * The row is written first. The passed object's sync status is changed afterwards, so only the
   * in-memory Album carries NEEDS_SYNC.
   */
  public static void replaceAlbumInLocalDB(Context ctx, Album album) {
    SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getWritableDatabase();
    replaceAlbumInLocalDB(ctx, album, db);
    album.setSyncStatus(DrabeZoSync.SYNC_STATUS_NEEDS_SYNC);
  }

  /**
   * Merges the incoming album over the stored row with the same code: each non-null field of the
   * album wins, and each null falls back to the stored value. replaceOrThrow then uses SQLite
   * REPLACE, which swaps out any row that conflicts on _id. For example, with album _id 0 and
   * stored _id 7, the stored 7 is reused, so the row is replaced rather than duplicated.
   */
  private static void replaceAlbumInLocalDB(Context ctx, Album album, SQLiteDatabase db) {
    Album present = getAlbumByCodeFromLocalDB(ctx, album.getAlbumCode(), db);
    ContentValues values = new ContentValues();
    // An id of 0 is treated the same as no id. With neither an id nor a stored row, _id is left
    // out and SQLite assigns a new one.
    if (album.getAlbumDbId() != null && album.getAlbumDbId() != 0) {
      values.put("_id", album.getAlbumDbId());
    } else if (present != null) {
      values.put("_id", present.getAlbumDbId());
    }
    if (album.getAlbumCode() != null) {
      values.put("album_code", album.getAlbumCode());
    } else if (present != null) {
      values.put("album_code", present.getAlbumCode());
    }
    if (album.getTitle() != null) {
      values.put("album_name", album.getTitle());
    } else if (present != null) {
      values.put("album_name", present.getTitle());
    }
    if (album.getPrivacy() != null) {
      values.put("album_privacy", album.getPrivacy());
    } else if (present != null) {
      values.put("album_privacy", present.getPrivacy());
    }
    if (album.getAlbumDescription() != null) {
      values.put("album_description",
        album.getAlbumDescription());
    } else if (present != null) {
      values.put("album_description",
        present.getAlbumDescription());
    }
    if (album.getLocationDescription() != null){
      values.put("location_description",
        album.getLocationDescription());
    } else if (present != null) {
      values.put("location_description",
        present.getLocationDescription());
    }
    if (album.getParticipantsPhotoCount() != null) {
      values.put("participants_photo_count",
        album.getParticipantsPhotoCount());
    } else if (present != null) {
      values.put("participants_photo_count",
        present.getParticipantsPhotoCount());
    }
    if (album.getUserId() != null) {
      values.put("album_owner_id", album.getUserId());
    } else if (present != null) {
      values.put("album_owner_id", present.getUserId());
    }
    if (album.getSyncStatus() != null) {
      values.put("needs_sync", album.getSyncStatus());
    } else if (present != null) {
      values.put("needs_sync", present.getSyncStatus());
    }
    if (album.getSyncTimeStamp() != null) {
      values.put("sync_time_stamp", album.getSyncTimeStamp());
    } else if (present != null) {
      values.put("sync_time_stamp", present.getSyncTimeStamp());
    }
    // time_updated is always refreshed, even when no other field changed.
    values.put("time_updated", Calendar.getInstance().getTimeInMillis());
    if (album.getLocationGeoCode() != null) {
      values.put("location_geocode", album.getLocationGeoCode());
    } else if (present != null) {
      values.put("location_geocode", present.getLocationGeoCode());
    }
    db.replaceOrThrow("albums", null, values);
  }

  /**
   * Deletes both the album row and every photo row with the same code. The two deletes run
   * separately, without a transaction.
   */
  public static void deleteAlbumFromLocalDB(Context ctx, String albumCode) {
    SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getWritableDatabase();
    String whereClause = "album_code=?";
    String[] whereArgs = new String[] {albumCode};
    db.delete("albums", whereClause, whereArgs);
    String photosWhereClause = "album_code=?";
    db.delete("photos", photosWhereClause, whereArgs);
  }

  /**
   * Returns null for a null code without opening the database.
   */
  public static Album getAlbumByCodeFromLocalDB(Context ctx, String code) {
    Album album;
    if (code == null) {
      album = null;
    } else {
      SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getReadableDatabase();
      album = getAlbumByCodeFromLocalDB(ctx, code, db);
    }
    return album;
  }

  /**
   * Takes an open database so the merge in replaceAlbumInLocalDB can reuse the writable handle. If
   * several rows share the code, only the first is turned into an Album. It returns null when the
   * query finds no row.
   */
  public static Album getAlbumByCodeFromLocalDB(Context ctx, String code, SQLiteDatabase db) {
    Album album = null;
    if (code != null) {
      String whereClause = "album_code=?";
      String[] whereArgs = new String[] {code};
      Cursor cursor = db.query("albums", null, whereClause, whereArgs, null, null, null, null);
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
        }
        if (cursor.getCount() < 1) {
          cursor.close();
        } else {
          album = new Album();
          album.fromCursor(cursor);
          cursor.close();
        }
      }
    }
    return album;
  }

  /**
   * Clears and refills the caller's list, newest sync_time_stamp first. Rows whose code fails
   * Utils.isAlbumCodeValid are skipped.
   */
  public static void getAllAlbums(Context ctx, List<Album> allAlbums) {
    SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getReadableDatabase();
    allAlbums.clear();
    Cursor cursor = db.query("albums", null, null, null, null, null,
      "sync_time_stamp DESC");
    if (cursor != null) {
      if (cursor.getCount() < 1) {
        cursor.close();
      } else {
        Album album;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
          album = new Album();
          album.fromCursor(cursor);
          if(Utils.isAlbumCodeValid(album.getAlbumCode())) {
            allAlbums.add(album);
          }
        }
        cursor.close();
      }
    }
 }

  /**
   * The removal request runs on an AsyncTask and its result is ignored. The notification
   * unsubscribe and the removal from subscribedAlbums happen at once, whether or not the server
   * accepts the request.
   */
  public static void leaveAlbumInServer(Context ctx, String albumCode) {
    AlbumService service = new AlbumService();
    DoServerHttpGetTask task = service.new DoServerHttpGetTask();
    APIxMix api = new APIxMix(ctx);
    String finalUrl = api.getRemoveAlbumAPI(albumCode, (UserService.getUserId()));
    task.execute(finalUrl);

    unSubscribeFromAlbumNotifications(albumCode);
    subscribedAlbums.remove(albumCode);
  }

  /**
   * Inner, non-static class, so it can only be created through an AlbumService instance, as
   * leaveAlbumInServer does.
   */
  class DoServerHttpGetTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... urls) {
      return Utils.doServerHttpGet(urls);
    }
  }

  /**
   * RESULT_OK and RESULT_CANCELED each post their own event. Any other code posts a generic event
   * that carries the numeric result.
   */
  public static void trackSharingResult(Context ctx, Tracker trk, int resultCode, String albumCode) {
    if (resultCode == Activity.RESULT_OK) {
      trk.post("ShareButtonResultOK", ctx, new com.drabezo.mobileapp.utils.Params().set("albumCode", albumCode));
    } else if (resultCode == Activity.RESULT_CANCELED){
      trk.post("ShareButtonResultCanceled", ctx, new com.drabezo.mobileapp.utils.Params().set("albumCode", albumCode));
    } else {
      trk.post("ShareButtonResult", ctx, new com.drabezo.mobileapp.utils.Params().set("resultCode", Integer.toString(resultCode)).set
        ("albumCode", albumCode));
    }
  }


  /*saving album To Server by URL*/
  public static String saveAlbumToServer(Context ctx, Album album)
    throws ClientProtocolException, IOException, DrabeZoSyncException {
    String responseCode;
    // The request runs on the calling thread, so this must not be called on the Android main
    // thread. Any status other than 200 throws DrabeZoSyncException and skips subscription.
    HttpClient httpclient = new DefaultHttpClient();
    APIxMix api = new APIxMix(ctx);
    String apiAddress = api.getAlbumDetailsUpdateAPI(album.getAlbumCode());
    HttpPost httppost = new HttpPost(apiAddress);
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
    nameValuePairs.add(new BasicNameValuePair("user_id", UserService.getUserId()));
    nameValuePairs.add(new BasicNameValuePair("external_id", album.getAlbumCode()));
    nameValuePairs.add(new BasicNameValuePair("album_description", album.getAlbumDescription()));
    nameValuePairs.add(new BasicNameValuePair("location_description", album.getLocationDescription()));
    nameValuePairs.add(new BasicNameValuePair("album_privacy", String.valueOf(album.getPrivacy())));
    nameValuePairs.add(new BasicNameValuePair("name", album.getTitle()));
    nameValuePairs.add(new BasicNameValuePair("lat", album.getLocationLatitude()));
    nameValuePairs.add(new BasicNameValuePair("lon", album.getLocationLongitude()));
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    HttpResponse response = httpclient.execute(httppost);
    responseCode = String.valueOf(response.getStatusLine().getStatusCode());
    httpclient.getConnectionManager().shutdown();
    if (!responseCode.equalsIgnoreCase("200")) {
      throw new DrabeZoSyncException();
    } else {
      // subscribe newly saved albums to notifications
      if (!subscribedAlbums.containsKey(album.getAlbumCode())) {
        subscribedAlbums.put(album.getAlbumCode(), new Object());
        subscribeToNewPhotosNotifications(album.getAlbumCode());
      }
    }
    return responseCode;
  }

  /**
   * Blocks the calling thread for the POST. A network or protocol error is only printed, and the
   * method returns 0. The album is subscribed to notifications whatever the status, and unlike
   * saveAlbumToServer it is not recorded in subscribedAlbums.
   */
  public static Integer associateAlbumToUser(Context ctx, String albumCode) {
    HttpClient httpclient = new DefaultHttpClient();
    APIxMix api = new APIxMix(ctx);
    String apiAddress = api.getAlbumUserAssociationApi(albumCode,
      (UserService.getUserId()));
    HttpPost httppost = api.getHttpPost(apiAddress);

    HttpResponse response;
    Integer responseCode = 0;
    try {
      response = httpclient.execute(httppost);
      responseCode = response.getStatusLine().getStatusCode();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    httpclient.getConnectionManager().shutdown();
    // subscribe joined albums to notifications
    subscribeToNewPhotosNotifications(albumCode);
    return responseCode;
  }

  /**
   * Synchronized on the class, so two list writes cannot interleave. It returns the same list, or
   * a new empty list when the writable database is null, so callers can tell that nothing was
   * stored.
   */
  public static synchronized List<Album> replaceAlbumListInLocalDB(Context ctx, List<Album> albumList) {
    SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getWritableDatabase();
    if (db == null) {
      Log.e("pixmixapp.init", "db is null");
      albumList = new ArrayList<Album>();
    } else {
      for (Album album : albumList) {
        replaceAlbumInLocalDB(ctx, album, db);
      }
    }
    return albumList;
  }

  /**
   * Only albums of list1 are looked up in list2 by code and compared with equals. Albums present
   * only in list2 do not make the result false, so a shorter list1 whose albums all match still
   * counts as equal.
   */
  public static boolean isAlbumListsEqual(Context ctx, List<Album> list1, List<Album> list2) {
    boolean result = true;
    if (list1 == null || list2 == null) { // equal only if both are null
      result = list2 == list1;
    } else {
      Map <String, Album> list2Map = convertAlbumListToMap(ctx, list2);
      Album dbAlbum;
      for (Album serverAlbum : list1) {
        dbAlbum = list2Map.get(serverAlbum.getAlbumCode());
        if (dbAlbum == null || !dbAlbum.equals(serverAlbum)) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Moves the album folder into a new backup folder named "<code>-<current millis>" under the
   * deleted-photos folder. The friends' photos folder is deleted outright. The result is true when
   * the original folder no longer exists, including when it never existed.
   */
  public static Boolean removeAlbumFolder(Activity sourceActivity, String albumCode) {

    File newAlbumBackupFolder = new File (Utils.getDrabeZoDeletedPhotosFolder() + "/" +
      albumCode + "-" + Calendar.getInstance().getTimeInMillis());
    newAlbumBackupFolder.mkdirs();
    File oldAlbumFolder = new File(Utils.getAlbumFolder(albumCode));
    File friendsFolder = Utils.getAlbumFriendsPhotosFolder(albumCode);
    Utils.deleteFolderRecursive(friendsFolder);
    if (oldAlbumFolder.exists()) {
      oldAlbumFolder.renameTo(newAlbumBackupFolder);
    }
    return !oldAlbumFolder.exists();
  }

  public static Map <String, Album> getAllAlbumsMap(Context ctx) {
    return convertAlbumListToMap(ctx, null);
  }

  /**
   * A null list means load every album from the local table first. If two albums share a code, the
   * later one replaces the earlier in the map.
   */
  public static Map <String, Album> convertAlbumListToMap(Context ctx, List<Album> allAlbums) {
    if (allAlbums == null) {
      allAlbums = new ArrayList<Album>();
      getAllAlbums(ctx, allAlbums);
    }
    Map <String, Album> albumMap = new HashMap<String, Album>();
    for (Album album : allAlbums) {
      albumMap.put(album.getAlbumCode(), album);
    }
    return albumMap;
  }

  /**
   * Clears only the albums table. Photo rows and folders on disk are left alone.
   */
  public static void purgeUserAlbums(Context ctx) {
    SQLiteDatabase db = DrabeZoDB.getInstance(ctx).getWritableDatabase();
    db.delete("albums", null, null);
  }

  /** Album code that was selected by the user. */
  public static String getSelectedAlbumCode() {
    return SharedPrefs.getString(SharedPrefs.CURRENT_ALBUM_CODE);
  }

  public static void setSelectedAlbumCode(String albumCode) {
    SharedPrefs.putString(SharedPrefs.CURRENT_ALBUM_CODE, albumCode);
  }

  /**
   * Both album create and album join call this method.
   */
  public static void subscribeToNewPhotosNotifications(String albumExternalId) {
    // Blank or null codes are skipped. The subscription runs on its own thread so the caller does
    // not wait for NotificationService.
    if (albumExternalId != null && !"".equals(albumExternalId.trim())) {
      Thread subscribeThread = new Thread(new Runnable() {
        @Override
        public void run() {
          NotificationService.subscribeToChannel("album_notif_" + albumExternalId,
            GalleryActivity.class);
        }
      }, "subscribeThread");

      subscribeThread.start();
    }
  }

  public static void unSubscribeFromAlbumNotifications(String albumExternalId) {
    if (albumExternalId != null && !"".equals(albumExternalId.trim())) {
      NotificationService.unSubscribeToChannel("album_notif_" + albumExternalId);
    }
  }

  /**
   * Publishes on the album's own channel. The current user's id goes in album_owner_id, and
   * handleNewPhotoNotif uses that field to skip the sender's own message.
   */
  public static void notifyParticipantsOnNewPhoto(String albumExternalId) {
    Map<String, String> values = new HashMap<String, String>();
    values.put("album_code", albumExternalId);
    values.put("album_owner_id", UserService.getUserId());
    values.put("action_type", "new_photo");
    NotificationService.publish(values, "album_notif_" + albumExternalId);
  }

  public static void handleNewPhotoNotif(JSONObject jsonObject) {
    // One fixed id is used for every new-photo notification, so while one is showing, later
    // messages are ignored instead of stacking up.
    final int notificationId = 1212344487;
    if(!NotificationService.isNotificationExist(notificationId)) {
      try {
        String createdBy = jsonObject.getString("album_owner_id");
        if(createdBy != null && !createdBy.equals(UserService.getUserId())) {
          String albumExternalId = jsonObject.getString("album_code");
          Album album = AlbumService.getAlbumByCodeFromLocalDB(DrabeZoApp.ctx, albumExternalId);
          String notificationTitle;
          // An unknown album or an empty title uses the generic title string. Otherwise the album
          // title is formatted into the second string.
          if (album == null || album.getTitle() == null || album.getTitle().equals("")) {
            notificationTitle = Utils.i18n(R.string.notif_new_photos_title_1);
          } else {
            notificationTitle = String.format(Utils.i18n(R.string.notif_new_photos_title_2),
              album.getTitle());
          }
          Bundle extras = new Bundle();
          extras.putString("tagAlbumCode", albumExternalId);
          NotificationService.notifyWithExtra(notificationId, notificationTitle,
            Utils.i18n(R.string.notif_new_photos_body), PhotoStreamListActivity.class,
            true, "tagAlbumCode", extras);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static String getShareAlbumString(Context ctx, String albumTitle, String albumCode,
                                           String albumUri) {
    String result = null;
    if (albumCode != null) {
      if (albumTitle == null) {
        albumTitle = "album";
      }
      if (albumUri.indexOf("utm_term") != -1) {
        albumUri = albumUri.substring(0, albumUri.indexOf("?utm_term"));
      }
      result = getShareSmsBody(ctx) + albumTitle + ": " + albumUri;
    } else {
      // Without an album code the text reads "Photo you like from @T.  Check out DrabeZo
      // <base>/get", or only the Check out part when the title is null too.
      if (albumTitle != null) {
        result = "Photo you like from @" + albumTitle + ".";
      }
      result = (result == null ? "" : result) + ("  Check out DrabeZo " + APIxMix.getBaseUrl() + "/get");
    }
    return result;
  }

  /** Multiple text options to choose from when sharing through various external apps. */
  public static String getShareSmsBody(Context ctx) {
    String[] options = {"Check out my private photos on ", "I have photos that you`ll like in ", "Our photos from ",
        "WOW! great photos of you @", "I tagged you in some photos @",
        "The photos from ", "You look so good @",
        "Download DrabeZo to see our photos from ", "Install DrabeZo to see our photos from "};
    // The split test picks one of the nine openings under the name "shareText". Which one is
    // chosen is decided inside ArrayBasedSplitTest.
    ArrayBasedSplitTest<String> nTextTest = new ArrayBasedSplitTest<>("shareText", options);

    return nTextTest.getResult();
  }

  /**
   * Nothing happens for a null album. The code used for the link and the sync permission comes
   * from the activity's "tagAlbumCode" extra, not from the album object.
   */
  public static void onExternalShare(Activity act, DrabeZoConstants.shareButton shareButtonEnum, Album album, Tracker trk,
                                     int requestCode) {
    if (album != null) {
      String albumCode = act.getIntent().getStringExtra("tagAlbumCode");
      AlbumService.setAlbumsForSync(albumCode);
      String albumUri = Utils.getAlbumUri(act, albumCode);
      // Shared preferences are used as a cache keyed by the full album URI. A stored short URL
      // replaces the long one in the message.
      String shortUrlFromBitlyCache = SharedPrefs.getString(albumUri);
      if (shortUrlFromBitlyCache != null) {
        albumUri = shortUrlFromBitlyCache;
      }
      String sms_body = AlbumService.getShareAlbumString(act, album.getTitle(), albumCode, albumUri);
      // The switch has no default, so other button values share without posting a Share event.
      switch (shareButtonEnum) {
        case HEADER_BUTTON:
          trk.post("Share", act, new Args().add("btn", "header_button")); break;
        case RED_BUTTON:
          trk.post("Share", act, new Args().add("btn", "red_button")); break;
        case FULL_VIEW_BUTTON:
          trk.post("Share", act, new Args().add("btn", "full_view_button")); break;
        case FACE_SHARE_BANNER:
          trk.post("Share", act, new Args().add("btn", "faceBanner")); break;
      }
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, sms_body);
      sendIntent.setType("text/plain");

      // When intentAds is off, the plain ACTION_SEND intent is started. Otherwise CustomIntent
      // shows the chooser with the listed preferred apps.
      if (!Config.intentAds.isOn()) {
        act.startActivity(sendIntent);
      }else {
        CustomIntent.Options options = new CustomIntent.Options();
        options.preferredApps = new String[]{"com.whatsapp", "com.facebook.katana", "com.android.mms"};
        options.numberOfAppsToShow = 4;
        CustomIntent.startActivity(act, sendIntent, options);
      }

    }
  }

  /**
   * On first use, an empty map is created and stored, so callers always get a non-null map.
   * Changes to the returned map are not saved unless they are written back, as setAlbumsForSync
   * does.
   */
  public static Map<String, String> getAlbumsPermittedForSync() {
    Map<String, String> albumsToSync = SharedPrefs.getObject(SharedPrefs.Albums.ALBUMS_TO_SYNC, new HashMap<String, String>().getClass());
    if (albumsToSync == null) {
      albumsToSync = new HashMap<String, String>();
      SharedPrefs.putObject(SharedPrefs.Albums.ALBUMS_TO_SYNC, albumsToSync);
    }
    return albumsToSync;
  }

  /** Marks the album as permitted for sync. */
  public static void setAlbumsForSync(String albumCode) {
    // The preference is rewritten only when the code is new. Codes are both key and value, so
    // adding one twice changes nothing.
    Map<String, String> albumsToSync = getAlbumsPermittedForSync();
    if (!albumsToSync.containsKey(albumCode)){
      albumsToSync.put(albumCode, albumCode);
      SharedPrefs.putObject(SharedPrefs.Albums.ALBUMS_TO_SYNC, albumsToSync);
    }
  }
}
