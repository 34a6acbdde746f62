/*
 * Acts as the app's entry screen and handles startup work. onStart records the app version,
 * handles any web link in the launching intent, publishes feature flags as tracking properties,
 * checks registration and notifies the upload manager through a broadcast. onResume then processes
 * a stored install referrer, which can set the user's email and id, register the user, change the
 * share-preview setting and open an invited album. The sharePreviewOnly field is shared between
 * these steps, and mThis exposes the instance while it is in the foreground.
 */
package com.drabezo.mobileapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.tasks.HttpTask;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Feature;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.UploadManager;
import com.drabezo.mobileapp.utils.Utils;
import com.tentica.sdk.CustomIntent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DrabeZoActivity {
  /**
   * Non-null only between onResume and onPause, so other code sees an instance only while it is in
   * the foreground.
   */
  public static MainActivity mThis = null;

  /**
   * Null means no referrer has set it yet, in which case setBooleanSuperProperties falls back to
   * the configured feature flag.
   */
  Boolean sharePreviewOnly = null;

  ProgressDialog mDialog = null;

  protected void onStart()
  {
    super.onStart();

    handleFirstUse();
    handleIntentUri();
    setBooleanSuperProperties();
    validateRegistration();

    Intent i = new Intent("upload manager");
    i.setClass(this, UploadManager.class);
    sendBroadcast(i);
  }

  private void handleFirstUse() {
    // No stored version means first run; a different version means an upgrade. In either case the
    // current version is saved, so each case is seen only once per version.
    String knownAppVersion = SharedPrefs.getString(SharedPrefs.APP_VERSION);
    String currentAppVersion = Utils.getVersionName();

    String event = null;
    if (knownAppVersion == null) {
      event = "FirstUse";

      // The first-use time is written only when no version has been stored before.
      SharedPrefs.putLong(SharedPrefs.FIRST_USE_TIMESTAMP, System.currentTimeMillis());
    }
    else if (!knownAppVersion.equals(currentAppVersion)) {
      event = "Upgrade";
    }

    if (event != null)
      SharedPrefs.putString(SharedPrefs.APP_VERSION, currentAppVersion); 
  }

  /**
   * Parses a query-style referrer string. For example, "utm_source=x&utm_content=%7B%7D" maps
   * utm_source to x and utm_content to "{}". Pairs that fail are logged and skipped.
   */
  public void onInstallReferrer(String referrer) {

    Map<String, String> values = new HashMap<>();
    String[] opts = referrer.split("&");
    for (String keyval : opts) {
      try {
        String[] keyValue = keyval.split("=");

        String k = keyValue[0];
        // A key with no '=' maps to "". In "a=b=c" only "b" is kept as the value.
        String s = keyValue.length > 1 ? keyValue[1] : "";
        // A malformed percent sequence makes decoding throw; the catch below logs it and moves on
        // to the next pair.
        values.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(s, "UTF-8"));
      }
      catch (Exception e) {
        this.trk.error(ErrorCode.BAD_INPUT, e.getMessage(), e.getClass().getSimpleName());
      }
    }

    String albumCode = null;
    String utm_content = values.get("utm_content");
    if (utm_content != null) {
      try {
        JSONObject o = new JSONObject(utm_content);
        if (o.has("email")) {
          String email = o.getString("email");
          if (!TextUtils.isEmpty(email)) {
            UserService.setUserEmail(email);
          }
        }
        if (o.has("album_code")) {
          // album_code is read before external_user_id, so registerUser gets the code when the
          // referrer carries both.
          albumCode = o.getString("album_code");
        }
        if (o.has("external_user_id")) {
          String userId = o.getString("external_user_id");
          if (!TextUtils.isEmpty(userId)) {
            UserService.setUserId(userId);
            registerUser(albumCode);
          }

        }

        if (o.has("install_src")) {
          if (o.getString("install_src").equals("web_chooser"))
            sharePreviewOnly = false;
          else {
            sharePreviewOnly = true;
          }

        }

        // Runs even when install_src is absent, and then writes whatever value the field already
        // holds.
        SharedPrefs.putBool(SharedPrefs.SHARE_PREVIEW_ONLY, this.sharePreviewOnly);
      } catch (JSONException e) {
        e.printStackTrace();

        this.trk.error(ErrorCode.BAD_INPUT, e.getMessage(), e.getClass().getSimpleName());
      }

    }

    this.trk.putSuperProperties(values);
    this.trk.post("Install");

    // Only a valid code from the referrer opens the album, along with a toast saying the user was
    // invited.
    if (Utils.isAlbumCodeValid(albumCode)) {
      Utils.toast(this, R.string.you_were_invited);
      Utils.openAlbum(this, albumCode, "join_album");
    }
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    handleIntentUri();
  }

  public void handleIntentUri() {
    Config.displayPleaseWaitMessage(this, "handleIntentUri start");

    Uri uri = getIntent().getData();

    // Only http or https links with a path longer than "/" are handled.
    if ((uri != null) && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && (uri.getPath() != null) && (uri.getPath().length() > 1)) {
      // The data is cleared so that a later onStart on the same intent does not handle the link
      // again.
      getIntent().setData(null);
      String albumCode;
      if (uri.getPath().indexOf("/authentication/") >= 0) {
        Config.displayPleaseWaitMessage(this, "authentication start");
        new HttpTask(uri.toString())
        {
          protected void onSuccess(int code, String result)
          {
            Utils.toast(MainActivity.this, "Activation success!");
            UserService.closeLastDialog();
            AlbumService.purgeUserAlbums(DrabeZoApp.ctx);
            MainActivity.this.onActivationSuccess(); }

          protected void onFailure(int code, String result) {
            Utils.toast(MainActivity.this, "Activation failed(" + code + ")"); } } ;
      }
      else {
        // The path, minus its leading slash, goes through Utils.trimStart with "geo/", "app/" and
        // "album/" in that order. Then only the text before the next slash is kept. For example,
        // "ABC/photos" becomes "ABC".
        albumCode = Utils.trimStart(Utils.trimStart(Utils.trimStart(uri.getPath().substring(1), "geo/"), "app/"), "album/"); 
        String[] parts = albumCode.split("/", 2);
        if ((parts != null) && (parts.length > 1)) albumCode = parts[0];

        if (Utils.isAlbumCodeValid(albumCode))
          Utils.openAlbum(this, albumCode, "join_album");
      }
    }
  }

  private void setBooleanSuperProperties()
  {
    List<Feature> features = new ArrayList<>();
    features.add(Config.skipAlbumListAndNewAlbum);
    features.add(Config.newLook);
    features.add(Config.shareCoachMark);
    features.add(Config.rateInducer);
    features.add(Config.smartImport);
    features.add(Config.likePhotos);
    features.add(Config.shareBack);
    features.add(Config.intentAds);
    features.add(Config.suggestedAlbumsCoverSize);

    for (Feature f : features) {
      // Each feature is published as "split_" plus its key, with the value "true" or "false".
      this.trk.putSuperProperty("split_" + f.getKey(), Boolean.toString(f.isOn()));
    }
    this.trk.putSuperProperty("newUser", Boolean.toString(Utils.checkIfNewUser()));

    // onStart runs before onResume, so this fallback is stored first. A referrer processed in
    // onResume can then overwrite it.
    if (this.sharePreviewOnly == null) {
      this.sharePreviewOnly = Config.sharePreviewOnly.isOn();
    }
    SharedPrefs.putBool(SharedPrefs.SHARE_PREVIEW_ONLY, this.sharePreviewOnly);
    this.trk.putSuperProperty("split_viral_showPreviewOnly", Boolean.toString(this.sharePreviewOnly));
  }

  public void onActivationSuccess()
  {
  }

  protected void onResume()
  {
    super.onResume();
    mThis = this;

    String referrer = SharedPrefs.getString(SharedPrefs.REFERRER);
    if (referrer != null) {
      // The referrer is cleared before it is processed, so it is handled only once even if
      // processing fails.
      SharedPrefs.putString(SharedPrefs.REFERRER, null);
      onInstallReferrer(referrer);
    }

    CustomIntent.cacheAds(this);
  }

  protected void onPause()
  {
    super.onPause();
    mThis = null;
  }
}
