/*
 * Creates a new album from a title, a code and a public/unlisted choice. It starts from a model
 * Album with a random code, and the form is filled from that model. A text watcher reports the
 * code's status back through onAlbumCodeStatusChange, which updates the submit button and the link
 * preview. Submitting copies the form into the model, notifies the AlbumRepository observer, opens
 * the album and closes the screen. For new users with the matching feature on, submit is pressed
 * automatically once.
 */
package com.drabezo.mobileapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.utils.AlbumCodeStatus;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.mobileapp.watchers.AlbumCodeTextWatcher;

public class NewAlbumActivity extends DrabeZoActivity implements View.OnClickListener {
  private EditText albumTitleEditText;
  private EditText albumCodeEditText;
  private CheckBox isPublicCheckBox;
  private TextView linkTextView;
  private Button submitButton;
  Album album;
  /**
   * Registered as an observer of the new album, so it receives the notification sent from
   * updateModelFromView.
   */
  AlbumRepository repo = new AlbumRepository();

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.new_album);

    validateRegistration();

    this.albumTitleEditText = ((EditText)findViewById(R.id.album_title));
    this.albumCodeEditText = ((EditText)findViewById(R.id.album_code));
    this.albumCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    this.albumCodeEditText.addTextChangedListener(new AlbumCodeTextWatcher(this));
    this.albumCodeEditText.setOnClickListener(this);

    InputFilter filter = new InputFilter()
      {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
          return Utils.normalizeAlbumCode(source.subSequence(start, end).toString());
        }
      };
    this.albumCodeEditText.setFilters(new InputFilter[] { filter });
    this.isPublicCheckBox = ((CheckBox)findViewById(R.id.is_public));
    this.linkTextView = ((TextView)findViewById(R.id.album_link));

    this.submitButton = ((Button)findViewById(R.id.submit_button));
    this.submitButton.setOnClickListener(this);

    if (this.album == null) {
      this.album = new Album();
      // Gives the form a usable code before the user types anything; 9 is the argument passed to
      // the generator.
      this.album.setAlbumCode(Utils.getRandomAlbumCode(9));
      this.album.addObserver(this.repo);
    }

    // Setting the code field here passes through the normalizing filter and fires the code
    // watcher, just as typing does.
    updateViewFromModel();
    handleRealFirstUse(this);
  }

  public void onClick(View v) {
    if (v.getId() == R.id.submit_button)
      onCreateAlbum();
    else if (v.getId() != R.id.album_code)
      return;
  }

  private void onCreateAlbum()
  {
    updateModelFromView();

    Utils.toast(this, Utils.i18n(R.string.creating_new_album));
    this.trk.post("CreateAlbum");
    Utils.openAlbum(this, this.album.getAlbumCode(), "new_album");

    finish();
  }

  private void updateModelFromView() {
    String newTitle = this.albumTitleEditText.getText().toString();
    if (newTitle != null) {
      this.album.setTitle(newTitle);
    }
    String newCode = this.albumCodeEditText.getText().toString();
    // An invalid typed code is ignored, and the album keeps its previous, generated code.
    if (Utils.isAlbumCodeValid(newCode)) {
      this.album.setAlbumCode(newCode);
    }
    boolean isPublic = this.isPublicCheckBox.isChecked();
    this.album.setPrivacy(isPublic ? Album.PUBLIC : Album.UNLISTED);
    this.album.setSyncStatus(DrabeZoSync.SYNC_STATUS_NEEDS_SYNC);
    // The activity itself is passed as the notification argument to observers such as the
    // repository.
    this.album.notifyObservers(this);
  }

  public void updateViewFromModel()
  {
    if (this.album.getTitle() != null) {
      this.albumTitleEditText.setText(this.album.getTitle());
    }
    if (this.album.getAlbumCode() != null) {
      this.albumCodeEditText.setText(this.album.getAlbumCode());
    }
    if (this.album.getPrivacy() != null)
      this.isPublicCheckBox.setChecked(this.album.getPrivacy().intValue() == Album.PUBLIC);
  }

  /**
   * Valid and Unknown both allow submitting. Exists and Invalid disable the button and mark it red
   * with a cancel icon.
   */
  public void onAlbumCodeStatusChange(String albumCode, AlbumCodeStatus status)
  {
    String link = Utils.getAlbumUri(this, albumCode);

    switch (status) {
    case Valid:
    case Unknown:
      this.submitButton.setText(R.string.add_photos);
      this.submitButton.setEnabled(true);
      this.linkTextView.setText(link);
      break;
    case Exists:
      this.submitButton.setEnabled(false);
      this.submitButton.setTextColor(Color.RED);
      this.submitButton.setText(R.string.album_exists);
      this.linkTextView.setText(link);
      this.submitButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigationcancellight, 0, 0, 0);
      break;
    case Invalid:
      this.submitButton.setEnabled(false);
      this.submitButton.setTextColor(Color.RED);
      this.submitButton.setText(R.string.invalid_album_code);
      this.linkTextView.setText(R.string.invalid_album_code);
      this.submitButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigationcancellight, 0, 0, 0);
    }

    // Forces the link text to redraw after any of the branches above.
    this.linkTextView.invalidate();
  }

  private void handleRealFirstUse(Activity act) {
    if (Config.skipAlbumListAndNewAlbum.isOn())
      if (!SharedPrefs.getBool(SharedPrefs.USE_NEWALBUM_ACTIVITY)) {
        if (Utils.checkIfNewUser()) {
          SharedPrefs.putBool(SharedPrefs.USE_NEWALBUM_ACTIVITY, true);
          Button btn = (Button)act.findViewById(R.id.submit_button);
          btn.performClick();
        }
      }
  }
}
