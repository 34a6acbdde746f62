/*
 * Static steps for the job tests, built on AppTestBase's server and waiting helpers. start
 * launches AlbumListActivity and waits for registration and a filled list; restart takes the same
 * controller through the background and back. openAlbum, albumSettings and usageDialog pick up a
 * screen or dialog the app opened; serverAlbum posts an album form straight to the server as
 * another device would; localAlbums and rowTitles read the local DB and the list rows.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.DrabeZoSync;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the job tests share: the
 * user's steps through the screens, what another device does on the server stand-in, and what the
 * album list shows.
 */
final class Jobs {

	private Jobs() {
	}

	/** Starts the app as its launcher does and waits until it has registered and listed the albums. */
	static ActivityController<AlbumListActivity> start() throws Exception {
		ActivityController<AlbumListActivity> app = Robolectric.buildActivity(AlbumListActivity.class).setup();
		// Waits until the token status is no longer 999 and the list has an adapter, then settles
		// the rest of the queued work.
		AppTestBase.waitFor(() -> UserService.getTokenStatus() != 999 && app.get().getAdapter() != null);
		AppTestBase.settle();
		return app;
	}

	/** The app comes to the front again: onStart fetches the user's albums. */
	static void restart(ActivityController<AlbumListActivity> app) throws Exception {
		// The full chain pause, stop, restart, start, resume moves the activity to the background
		// and back, so its onStart runs again.
		app.pause().stop().restart().start().resume();
		AppTestBase.settle();
	}

	/** The album screen the app opened, with the action it was opened for. */
	static PhotoStreamListActivity openAlbum(Intent intent, String action, String albumCode) {
		// The intent is checked before it is used, so a wrong screen, action or album code fails
		// here rather than building the wrong activity.
		assertEquals(PhotoStreamListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getAction());
		assertEquals(albumCode, intent.getStringExtra("tagAlbumCode"));
		return Robolectric.buildActivity(PhotoStreamListActivity.class, intent).setup().get();
	}

	/** The settings of the album in the given row of the album list, opened with the row's settings button. */
	static AlbumSettingsActivity albumSettings(AlbumListActivity list, int row) {
		// getView builds a fresh row view for that position (no view to reuse), and its settings
		// button starts AlbumSettingsActivity, which is built from the recorded intent.
		list.getAdapter().getView(row, null, list.getListView()).findViewById(R.id.edit_album_invisi_button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(AlbumSettingsActivity.class, intent).setup().get();
	}

	/** The dialog the first start asks with: how the user wants to use the app. */
	static AlertDialog usageDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Returns the first AlertDialog with a list that is still showing; dialogs shown
			// earlier and dismissed are skipped, and if none matches an AssertionError is thrown.
			if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no usage dialog");
	}

	/** Another device of the user saves an album: the server then lists it among the user's albums. */
	static void serverAlbum(String userId, String code, String name, String... more) throws Exception {
		// User "u1" and name "Beach day" give "user_id=u1&name=Beach+day&album_privacy=0"; the
		// extra pairs are appended as given, without encoding.
		String form = "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&album_privacy=0";
		for (String m : more) {
			form += "&" + m;
		}
		// setDoOutput makes the connection send the form as the request body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestBase.server.port() + "/album/" + code + "/update").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status sends the request; any status but 200 fails the test.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
		Thread.sleep(5);	// the next album is newer
	}

	/** The albums the local DB holds. */
	static List<Album> localAlbums(Context ctx) {
		List<Album> albums = new ArrayList<Album>();
		// getAllAlbums fills the list passed in.
		AlbumService.getAllAlbums(ctx, albums);
		return albums;
	}

	/** The titles the album list shows, top down. */
	static List<String> rowTitles(AlbumListActivity activity) {
		List<String> titles = new ArrayList<String>();
		// A null adapter gives an empty list; the adapter and its count are read again on every
		// pass.
		for (int row = 0; activity.getAdapter() != null && row < activity.getAdapter().getCount(); row++) {
			titles.add(rowTitle(activity, row));
		}
		return titles;
	}

	/** The title the album list shows in the given row. */
	static String rowTitle(AlbumListActivity activity, int row) {
		return ((TextView) activity.getAdapter().getView(row, null, activity.getListView()).findViewById(R.id.album_title)).getText().toString();
	}
}
