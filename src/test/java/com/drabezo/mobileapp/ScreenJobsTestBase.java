/*
 * Shared steps for screen tests: joining the device's user to an album on the server, starting the
 * album list and waiting for its albums, finding rows and dialogs to tap, and reading the intents
 * screens start. Before each test, static state is cleared so nothing from an earlier test leaks
 * in. nextStarted() and nextStartedAction() both consume the application's one started-activity
 * queue, so intents they pass over are gone for later calls. DeviceProvider is a base for test
 * content providers whose writes do nothing, and photoFile() makes a JPEG in the cache dir to
 * share into the app.
 */
package com.drabezo.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.MainActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.services.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the screen tests share: albums made on the server stand-in and fetched by the app, the
 * album list started as its launcher starts it, the rows and dialogs a user taps.
 */
public abstract class ScreenJobsTestBase extends AppTestBase {

	@Before
	public void forgetLastScreen() {
		// static: a screen resumed by an earlier test would otherwise still take referrers
		MainActivity.mThis = null;
		// Cleared so that checks on sent analytics hits see only this test's hits.
		com.google.android.gms.analytics.Tracker.sentHits.clear();
	}

	/** Makes this device's user a member of the album on the server (the server's associate call). */
	protected static void albumOnServer(String albumCode) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.port() + "/album/" + albumCode + "/user/"
				+ UserService.getUserId() + "/associate");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		// Opening the input stream sends the POST; HttpURLConnection throws there for statuses of
		// 400 and up, so the check below catches any other non-200 answer.
		InputStream in = c.getInputStream();
		in.close();
		if (c.getResponseCode() != 200) {
			throw new AssertionError("associate " + albumCode + ": " + c.getResponseCode());
		}
	}

	/** Starts the album list as the launcher does and waits until it shows the albums the server holds. */
	protected static ActivityController<AlbumListActivity> startAlbumList(Intent intent, final int albums) throws Exception {
		final ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class, intent).setup();
		// Waits until the adapter exists and holds exactly the expected number of albums; a list
		// still loading has a smaller count.
		waitFor(() -> controller.get().getAdapter() != null && controller.get().getAdapter().getCount() == albums);
		return controller;
	}

	/** The album list's row of the album (the view its click listeners sit on). */
	protected static View albumRow(AlbumListActivity act, String albumCode) {
		ListView list = act.getListView();
		// An exact 480x2000 measure and layout makes the ListView create its child views; without
		// it getChildCount() is 0. Rows below 2000 pixels are never found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched by the album code in the tag of their album_list_item view, the
			// view that holds the click listeners.
			View row = list.getChildAt(i).findViewById(R.id.album_list_item);
			if (row != null && albumCode.equals(row.getTag())) {
				return row;
			}
		}
		throw new AssertionError("no row for album " + albumCode);
	}

	/** The next activity started (by any screen) of the given class; earlier ones are passed over. */
	protected static Intent nextStarted(Class<? extends Activity> cls) {
		Intent i;
		// Non-matching intents are removed as well; null means the queue ran empty.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The next intent started with this action (a share, a chooser, an SMS); earlier ones are passed over. */
	protected static Intent nextStartedAction(String action) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Opens the album as the list's tap does and starts the stream screen it asks for. */
	protected static PhotoStreamListActivity openFromList(AlbumListActivity list, String albumCode) throws Exception {
		albumRow(list, albumCode).performClick();
		PhotoStreamListActivity stream = Robolectric.buildActivity(PhotoStreamListActivity.class,
				nextStarted(PhotoStreamListActivity.class)).setup().get();
		settle();
		return stream;
	}

	/** Waits until the background work queued so far has ended (AsyncTasks run one after another). */
	protected static void afterQueuedBackgroundWork() throws Exception {
		// execute() uses the serial executor, so the marker only finishes after tasks queued
		// earlier with execute(); tasks on other executors are not waited for.
		final android.os.AsyncTask<Void, Void, Void> marker = new android.os.AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor(() -> marker.getStatus() == android.os.AsyncTask.Status.FINISHED);
		// Lets main-thread work posted by the earlier tasks, such as their onPostExecute, run too.
		settle();
	}

	/** The shown dialog whose window holds a view with this text. */
	protected static Dialog shownDialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs() keeps dismissed dialogs, so only those still showing are searched.
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	protected static View findText(View v, String text) {
		// Depth-first search in child order for exact text equality; the first match wins.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A content provider of the device (gallery, contacts) that a test fills; only queries are asked of it. */
	public abstract static class DeviceProvider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; insert, delete and update below change
			// nothing.
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A small photo file outside the app's folders, as a gallery app would share it. */
	protected static File photoFile(String name) throws Exception {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// The file goes into the app's cache dir under the given name, so a second call with the
		// same name overwrites it.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
