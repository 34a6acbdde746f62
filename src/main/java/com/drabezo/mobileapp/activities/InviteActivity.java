/*
 * Shows the invite screen for one album and sends invitations to the people typed into a
 * comma-separated contacts field. onCreate reads the album code from the launching intent, starts
 * a contacts load for the field and fills in the background, help text and invite button. Pressing
 * the button or the keyboard's Done action runs onInvite. onInvite sends the email addresses to
 * the server, opens an SMS composer for the phone numbers, optionally opens the album, and then
 * closes this screen.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.listeners.CopyToClipboardClickListener;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.tasks.InviteToAlbumTask;
import com.drabezo.mobileapp.tasks.LoadContactsTask;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Params;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class InviteActivity extends DrabeZoActivity
  implements View.OnClickListener, TextView.OnEditorActionListener
{
  /**
   * Read once from the intent in onCreate; used for the photo lookup, the help text, the clipboard
   * listener and the invitation request.
   */
  private String albumCode;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.invite_to_album);

    Typeface robotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

    MultiAutoCompleteTextView editor = (MultiAutoCompleteTextView)findViewById(R.id.invited_people);

    editor.setTypeface(robotoLight);
    editor.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    editor.setOnEditorActionListener(this);

    // Started before the album code is read; the task is given only this activity, so it does not
    // depend on the code.
    new LoadContactsTask().execute(this);

    this.albumCode = getAlbumCode();

    ImageView background = (ImageView)findViewById(R.id.invite_background);
    background.setBackgroundDrawable(getWallpaper());
    // 720 is passed to the service as the requested photo size; the grey logo is used when no
    // recent album photo is returned.
    Drawable d = PhotoService.getRecentAlbumPhoto(getApplicationContext(), this.albumCode, 720);
    if (d != null)
      background.setImageDrawable(d);
    else background.setImageDrawable(getResources().getDrawable(R.drawable.logo512_grey));

    TextView helpView = (TextView)findViewById(R.id.invite_to_album_help);
    helpView.setText(getResources().getString(R.string.invite_to_album_help) + " " + this.albumCode + getResources().getString(R.string.invite_to_album_help_line2));
    helpView.setTypeface(robotoLight);

    View helpBubble = findViewById(R.id.help_bubble);
    // Tapping the help bubble copies the album code, the same code shown in the help text.
    helpBubble.setOnClickListener(new CopyToClipboardClickListener(this, this.albumCode));

    Button inviteButton = (Button)findViewById(R.id.invite_button);
    inviteButton.setTypeface(robotoLight);
    inviteButton.setOnClickListener(this);
  }

  private String getAlbumCode() {
    // Assumes the launching intent carries extras with this key; it is called again in onInvite
    // for the SMS text.
    return getIntent().getExtras().getString("tagAlbumCode");
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // IME "Done" on the contacts field submits the invitation
    if ((v.getId() == R.id.invited_people) && (actionId == EditorInfo.IME_ACTION_DONE)) {
      findViewById(R.id.invite_button).performClick();
    }

    // Returning false lets the editor keep its default Done handling after the click has been
    // triggered.
    return false;
  }

  public void onClick(View v)
  {
    if (v.getId() == R.id.invite_button)
      onInvite();
  }

  private void onInvite()
  {
    // The button press is tracked even when the field turns out to be empty and nothing is sent.
    this.trk.post("Invite", this);

    MultiAutoCompleteTextView editor = (MultiAutoCompleteTextView)findViewById(R.id.invited_people);

    InviteToAlbumTask t = new InviteToAlbumTask(this);
    APIxMix api = new APIxMix(getApplicationContext());
    String userId = UserService.getUserId();

    String invitedUsers = editor.getText().toString();
    // Whitespace alone counts as empty, so no request or SMS is started.
    if (invitedUsers.trim().equals(""))
    {
      Utils.toast(this, "Please enter your friends' email addresses or phone numbers");

      return;
    }
    List<String> invitedUsersList = Arrays.asList(invitedUsers.split("\\s*,\\s*"));

    List<String> invitedPhones = new ArrayList<>();
    List<String> invitedEmails = new ArrayList<>();
    for (String userContact : invitedUsersList) {
      // Any entry containing "@" is treated as an email address; everything else, including an
      // empty entry, goes to the SMS list.
      if (userContact.contains("@"))
        invitedEmails.add(userContact);
      else {
        invitedPhones.add(userContact);
      }
    }
    String invitedEmailsString = Utils.concatStringsWSep(invitedEmails, ",");
    // The request is sent even when no emails were entered, in which case the joined email string
    // is empty.
    t.execute(api.getAlbumInvitationAPI(userId, this.albumCode, invitedEmailsString));

    String separator = "; ";
    // Phone numbers are joined with "; " except on devices whose manufacturer name matches this
    // check, where ", " is used instead.
    if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
      separator = ", ";
    }

    if (invitedPhones.size() > 0) {
      String invitedPhonesString = Utils.concatStringsWSep(invitedPhones, separator);

      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse("sms:" + invitedPhonesString));

      // When the album is not in the local database, the title stays null and the share text is
      // built without it.
      Album album = AlbumService.getAlbumByCodeFromLocalDB(getApplicationContext(), getAlbumCode());
      String albumTitle = null;
      if (album != null) {
        albumTitle = album.getTitle();
      }

      String sms_body = AlbumService.getShareAlbumString(this, albumTitle, getAlbumCode(), Utils.getAlbumUri(this, getAlbumCode()));

      i.putExtra("sms_body", sms_body);

      this.trk.post("SMSIntent", getClass().getSimpleName(), new Params().set("phoneNumber", invitedPhonesString));

      // The SMS app opens over this screen, and finish() below still runs right after it starts.
      startActivity(i);
    }

    if (shouldOpenAlbum()) {
      Utils.openAlbum(this, this.albumCode, null);
    }

    finish();
  }

  private boolean shouldOpenAlbum()
  {
    // Defaults to false when the launching intent does not set this extra.
    return getIntent().getBooleanExtra("should_open_album", false);
  }
}
