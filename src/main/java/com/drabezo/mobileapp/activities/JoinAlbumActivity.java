/*
 * Lets the user type an album code and join that album, while showing suggested albums below the
 * field. Each typed chunk is normalized by an input filter, and a text watcher reacts to changes.
 * Each time the screen resumes, a suggestion request is sent with the device's location. The join
 * button, or the keyboard's Done action, validates the code and opens the album.
 */
package com.drabezo.mobileapp.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.listeners.CloseKeyboardOnScrollListener;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.tasks.SuggestJoinAlbumTask;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.DrabeZoLocation;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.mobileapp.watchers.SuggestTextWatcher;

import java.util.List;

public class JoinAlbumActivity extends DrabeZoActivity {
  List<Album> albumList;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.join_album);
    // Called right after the layout is set, before any views are wired up.
    validateRegistration();

    final Button joinButton = (Button)findViewById(R.id.join_button);
    EditText albumCodeEditText = (EditText)findViewById(R.id.event_id);
    ListView suggestionsListView = (ListView)findViewById(R.id.suggest_list);
    // Scrolling the suggestion list hides the keyboard.
    suggestionsListView.setOnScrollListener(new CloseKeyboardOnScrollListener(this));

    // The visible-password variation keeps the keyboard from autocorrecting or suggesting words in
    // the code field.
    albumCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    InputFilter filter = new InputFilter()
      {    //normalize

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

          // Returns the normalized form of only the inserted chunk, which replaces that chunk.
          // Typed and pasted text are therefore both stored in normalized form.
          return Utils.normalizeAlbumCode(source.subSequence(start, end).toString());
        }
      };
    albumCodeEditText.setFilters(new InputFilter[] { filter });

    albumCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          joinButton.performClick();
        }

        // Returning false leaves the editor's default Done handling in place.
        return false;
      }
    });
    albumCodeEditText.addTextChangedListener(new SuggestTextWatcher(this)); 
    // The tag lets other code find this field by tag rather than by id.
    albumCodeEditText.setTag("event_id_tag");
  }

  protected void onResume() {
    super.onResume();
    APIxMix api = new APIxMix(getApplicationContext());
    SuggestJoinAlbumTask suggestJoinAlbumTask = new SuggestJoinAlbumTask(this);
    DrabeZoLocation l = new DrabeZoLocation(getApplicationContext());
    // An empty query string is sent along with the current latitude and longitude, so the
    // suggestions depend on location only. The request is repeated on every resume.
    suggestJoinAlbumTask.execute(api.getJoinAlbumSuggestionsAPI("", l.getLat(), l.getLong()));
  }

  /**
   * Referenced as a click handler rather than set in onCreate; only the join button is handled.
   */
  public void clickListener(View v) {
    if (v.getId() == R.id.join_button)
      joinAlbumClick(v);
  }

  public void joinAlbumClick(View v)
  {
    String albumCode = null;

    if (this != null) {
      EditText albumCodeEditText = (EditText)findViewById(R.id.event_id);
      // The code is normalized again here, which also covers text that reached the field without
      // going through the filter.
      albumCode = Utils.normalizeAlbumCode(albumCodeEditText.getText().toString());
    }

    if (!Utils.isAlbumCodeValid(albumCode)) {
      // An invalid code is shown back in the message, and the screen stays open so it can be
      // corrected.
      Utils.toast(v.getContext(), Utils.i18n(R.string.wrong_album_code) + " " + albumCode);
    } else {
      Utils.openAlbum(v.getContext(), albumCode, "join_album");
      finish();
    }
  }
}
