/*
 * Builds the settings screen in code from Config.preferences, with a check box or an email text
 * field for each entry, then puts a change listener on the email entry. The listener rejects an
 * invalid email, marks a different one as modified and shows the new value as the summary. The
 * tracker follows the activity's lifecycle: create at the end of onCreate, start and stop with
 * onStart and onStop, and destroy in onDestroy.
 */
package com.drabezo.mobileapp.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoPreference;
import com.drabezo.mobileapp.utils.Feature;
import com.drabezo.mobileapp.utils.Utils;

/**
 * The app settings, one entry for each of Config.preferences: a check box for a Feature and a text
 * field for the email. Values are kept under their keys in the default SharedPreferences, where
 * SharedPrefs reads them. A new email is flagged with Utils.setEmailModified, so the album list
 * registers again once this screen closes.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Created with the activity instance as a field initializer, so it exists before onCreate
	 * runs.
	 */
	protected Tracker trk = TrackerFactory.createTracker(this);
	public Tracker getTracker() {
		return trk;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (DrabeZoPreference p : Config.preferences) {
			Preference preference;
			// Every Feature becomes a check box that defaults to its boolean. Every other entry is
			// treated as the email field, so any other kind of entry also gets email input.
			if (p instanceof Feature) {
				CheckBoxPreference checkBox = new CheckBoxPreference(this);
				checkBox.setDefaultValue(p.getBool());
				preference = checkBox;
			} else {
				EditTextPreference text = new EditTextPreference(this);
				text.setDefaultValue(p.getDefaultValue());
				text.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				preference = text;
			}
			// The key and default must be set before the preference joins the screen, which reads
			// the stored value, or stores the default when there is none.
			preference.setKey(p.getKey());
			// Each title is the string named "pref_" + key.
			preference.setTitle(getResources().getIdentifier("pref_" + p.getKey(), "string", getPackageName()));
			screen.addPreference(preference);
		}
		// findPreference below only finds entries once the screen is set, so this must come first.
		setPreferenceScreen(screen);

		// Config.email must be among Config.preferences, or there is no entry with this key.
		Preference emailPreference = findPreference(Config.email.getKey());
		// The summary starts from the registered email, not from the stored preference value.
		emailPreference.setSummary(UserService.getUserEmail());
		emailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String email = (String) newValue;
				// As in the email dialog: an invalid email only toasts and is not stored.
				if (!Utils.isEmail(email)) {
					Utils.toast(SettingsActivity.this, Utils.i18n(R.string.invalid_email_address));
					return false;
				}
				// Re-entering the current email is accepted without flagging a change.
				if (!email.equals(UserService.getUserEmail())) {
					Utils.setEmailModified(true);
				}
				// The listener runs before the new value is stored, so the summary is set from
				// newValue.
				preference.setSummary(email);
				return true;
			}
		});

		trk.create();
	}

	@Override
	protected void onStart() {
		super.onStart();
		trk.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		trk.stop();
	}

	@Override
	protected void onDestroy() {
		// The tracker is torn down before the activity itself.
		trk.destroy();
		super.onDestroy();
	}

}
