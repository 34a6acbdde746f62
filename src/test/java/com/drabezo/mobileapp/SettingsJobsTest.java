/*
 * Tests the app settings screen: tapping preferences turns the notifications feature off, a new
 * email leads to a confirmation sent through the server once the album list gets its result back,
 * and an invalid email is refused without changing the stored one. tapPreference() finds the row
 * whose Preference has the key and clicks it the way the list would.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.SettingsActivity;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app settings screen, opened from the album list's settings button.
 */
public class SettingsJobsTest extends AppTestBase {

	/** Taps the settings row of the preference with the given key. */
	@SuppressWarnings("deprecation")
	static void tapPreference(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// A fresh row view is built for the click; position and id are both i, which the
				// preference screen uses to find the tapped Preference.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void featureOffAndNewEmailRegistersAgain() throws Exception {
		AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		settle();
		list.findViewById(R.id.app_settings_button).performClick();
		Intent open = SmartImportJobsTest.nextStarted(list, SettingsActivity.class);
		assertNotNull(open);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

		assertTrue(Config.notifications.isOn());
		tapPreference(settings, "notifications");
		assertFalse(Config.notifications.isOn());

		tapPreference(settings, "email");
		// The email tap opened the EditTextPreference's dialog, which is now the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditTextPreference) settings.findPreference("email")).getEditText().setText("new.user@example.com");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Settings is finished before the album list receives its result, as when the user goes
		// back.
		settings.finish();

		// Even a cancelled result makes the list register the new email, which the toast and the
		// server's confirmation link confirm.
		shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> "Confirmation sent to: new.user@example.com".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNotNull(server.lastConfirmationLink());
		// The preference's summary shows the new address.
		assertEquals("new.user@example.com", settings.findPreference("email").getSummary());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void invalidEmailIsRefused() throws Exception {
		// A known stored email, so the refusal can be checked by it staying unchanged and by the
		// modified flag staying false.
		UserService.setUserEmail("old.user@example.com");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tapPreference(settings, "email");
		((EditTextPreference) settings.findPreference("email")).getEditText().setText("not an email");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
		assertEquals("old.user@example.com", UserService.getUserEmail());
		assertFalse(Utils.isEmailModified());
	}
}
