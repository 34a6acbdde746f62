/*
 * Shows the stored new-version text and, when the update button is pressed, sends the user to an
 * app store. clickListener clears the stored update flag and text, gets the target from
 * getUpdateUrl and opens it. When no installed app handles that URL, it opens the Play Store web
 * page instead.
 */
package com.drabezo.mobileapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

public class UpdateVersionActivity extends DrabeZoActivity implements View.OnClickListener {

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.update_version);
    TextView updateText = (TextView) findViewById(R.id.update_text);
    updateText.setText(SharedPrefs.getString(SharedPrefs.Common.NEW_VERSION_TEXT));
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  //=================================================================//
  //                       CLICK LISTENER                           //
  //=================================================================//

  @Override
  public void onClick(View v) {

  }

  public void clickListener(View v){
    // Only update_now_button is handled. IS_NEW_VERSION_EXIST is set to 0 and NEW_VERSION_TEXT
    // emptied before any store opens, so the stored notice is cleared even if both launches fail.
    if (v.getId() == R.id.update_now_button) {
      SharedPrefs.putInt(SharedPrefs.Common.IS_NEW_VERSION_EXIST, 0);
      SharedPrefs.putString(SharedPrefs.Common.NEW_VERSION_TEXT, "");
      String updateURL = getUpdateUrl("com.drabezo.mobileapp");

        if (Utils.getVersionNumber() %2 == 0) {
          // ActivityNotFoundException means nothing on the device handles the URL's scheme, for
          // example the samsungapps scheme on a device without that store. The web page is then
          // opened instead.
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL)));
          } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drabezo.mobileapp")));
          }
        } else {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL)));
          } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drabezo.mobileapp")));
          }
        }
      }
    }

  private String getUpdateUrl(String packageName) {
    // A stored NEW_VERSION_URL overrides the store chosen by version parity. packageName is used
    // only when none is stored.
    String updateURL = SharedPrefs.getString(SharedPrefs.Common.NEW_VERSION_URL);
    if (updateURL == null) {
      // even version numbers go to the Play Store, odd ones to Samsung Apps
      if (Utils.getVersionNumber() %2 == 0) {
        updateURL = "market://details?id=" + packageName;
      } else {
        // For example, version 15 gives 15 % 2 = 1, so the samsungapps ProductDetail form is built
        // from packageName.
        updateURL = "samsungapps://ProductDetail/" + packageName;
      }
    }
    return updateURL;
  }

}
