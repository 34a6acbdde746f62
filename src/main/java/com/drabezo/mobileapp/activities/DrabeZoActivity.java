/*
 * Ties an analytics tracker to the activity lifecycle and holds the registration and email dialogs
 * that screens share. The tracker is created in onCreate, started and stopped with onStart and
 * onStop, and destroyed in onDestroy. It also gets a Resume event on each resume and a Register
 * event on each registration. Registration is started from three places: validateRegistration when
 * no server token is stored, the email edit dialog after a valid new address is saved, and the
 * resend button of the approval dialog. The view methods at the end are empty here, so calls to
 * them have an effect only in a subclass that overrides them.
 */
package com.drabezo.mobileapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.tasks.RegisterUserAsyncTask;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.List;

  public class DrabeZoActivity extends Activity {

    protected int              lastClickedViewId;
    /**
     * Built at field initialization, so it exists before onCreate. The lifecycle methods call
     * create, start, stop and destroy on it.
     */
    protected Tracker          trk = TrackerFactory.createTracker(this);

    public Tracker getTracker() {
      return this.trk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.trk.create();
    }

    protected void validateRegistration() {
      String userToken = SharedPrefs.getString(SharedPrefs.SERVER_TOKEN);
      // A missing SERVER_TOKEN marks an unregistered install. randomizeNewToken is called before
      // registerUser, so it finishes before the registration task is started.
      if (userToken == null) {
        UserService.randomizeNewToken();
        this.registerUser();
      }
      else {
        // With a stored token no registration happens; these getters are called and their return
        // values are not used here.
        UserService.getUserEmail();
        UserService.getUserId();
        Utils.getDeviceId();
      }
    }
    //===========================================================//
    //                   REGISTRATION + EMAIL                         //
    //===========================================================//
    public void registerUser() {
      this.registerUser(null);
    }

    /**
     * Updates the email label through updateEmailTextView, logs a Register event, then runs
     * RegisterUserAsyncTask with this activity and the album code. The no-argument overload, and
     * so every call in this class, passes null for the code.
     */
    public void registerUser(String albumCodeToOpen) {
      this.updateEmailTextView("Signing in...");
      this.trk.post("Register");
      new RegisterUserAsyncTask(this, albumCodeToOpen).execute();
    }

    public void editEmailPopup(CharSequence currentEmail) {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      final EditText input = new EditText(this);
      // A null currentEmail falls back to the stored user email, so callers can pass text already
      // typed or nothing.
      if (currentEmail != null) {
        input.setText(currentEmail);
      }
      else {
        input.setText(UserService.getUserEmail());
      }
      input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      alert.setView(input);

      alert.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // The trimmed input is compared with the stored email first. Re-entering the stored
          // address with extra spaces around it closes the dialog with no toast and no new
          // registration.
          String email = input.getText().toString().trim();
          String currentEmail = UserService.getUserEmail();
          if (!email.equals(currentEmail)) {
            // An invalid new address only shows a toast. A valid one is written to PREF_EMAIL
            // before registerUser runs.
            if (!Utils.isEmail(email)) {
              Utils.toast(DrabeZoActivity.this, Utils.i18n(R.string.invalid_email_address));
            }
            else {
              SharedPrefs.putString(SharedPrefs.PREF_EMAIL, email);
              DrabeZoActivity.this.registerUser();
            }
          }
        }
      });
      alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.cancel();
        }
      });
      alert.show();
    }

    /**
     * Shows a notice naming the address to approve. Resend repeats registerUser, and OK only
     * cancels the dialog.
     */
    public void approveEmailPopup(String email) {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      TextView emailView = new TextView(this);
      emailView.setText("We sent you an email to: " + email + "\nPlease approve it.");
      emailView.setTextColor(Color.WHITE);
      emailView.setPadding(16, 0, 16, 16);
      alert.setView(emailView);
      alert.setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          DrabeZoActivity.this.registerUser();
        }
      });
      alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.cancel();
        }
      });

      // A finishing activity gets no dialog. Tapping outside dismisses the dialog, and
      // UserService.setLastDialog only ever receives a dialog that was actually shown.
      if (!this.isFinishing()) {
        AlertDialog d = alert.show();
        d.setCanceledOnTouchOutside(true);
        UserService.setLastDialog(d);
      }

    }

    //===========================================================//
    //                      NAVIGATION                           //
    //===========================================================//

    @Override
    protected void onResume() {
      super.onResume();
      this.trk.post("Resume");
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
    }

    //===========================================================//
    //                      LIFECYCLE                            //
    //===========================================================//

    @Override
    protected void onStart() {
      super.onStart();
      this.trk.start();
    }

    @Override
    protected void onStop() {
      super.onStop();
      this.trk.stop();
    }

    @Override
    protected void onDestroy() {
      // The tracker is torn down before super.onDestroy, the reverse of onCreate, where super runs
      // first.
      this.trk.destroy();
      super.onDestroy();
    }

    /**
     * Runs when an existing instance receives a new intent. It flags the gallery for refresh and
     * clears the notification whose id is in the int extra dismiss_notification_id, if that extra
     * is present. setIntent makes later getIntent calls return this intent instead of the one that
     * first started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Utils.setGalleryRefreshNeeded(true);
      Bundle bundle = intent.getExtras();
      if (bundle != null && bundle.containsKey("dismiss_notification_id")) {
        NotificationService.clearNotification(bundle.getInt("dismiss_notification_id"));
      }
      setIntent(intent);

    }
    //===========================================================//
    //                      VIEW                                 //
    //===========================================================//

    public void updateViewFromModel() {
    }

    public void setAlbumList(List<Album> newAlbumList) {
    }

    public void updateEmailTextView(String email) {
    }
  }
