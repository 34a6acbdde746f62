/*
 * Runs the photo picker under Robolectric against photos placed in FakeMediaStore, reaching it the
 * way the album list and an album's stream start it. Each flow clicks the launching button, takes
 * the started intent with nextStarted, builds SmartImportActivity from that intent, taps rows with
 * clickItem and presses import. The picker's result intent is then handed back to the caller with
 * receiveResult, because separately built activities are not linked. Results are read from the
 * "all_path" string array extra, and album contents through PhotoService by album code.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.activities.SmartImportActivity;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.SharedPrefs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The photo picker (SmartImportActivity) as the album list and the album stream open it.
 */
public class SmartImportJobsTest extends AppTestBase {

	@Before
	public void photos() {
		// Runs before every test, so the activities each test builds read their photos from
		// FakeMediaStore. The flag below is forced on because the suggestion-count assertions
		// depend on the suggestion list being shown.
		FakeMediaStore.install();
		// a split test that is on for 90% of the users
		SharedPrefs.putBool("suggestedAlbums", true);
	}

	/** The next activity the given one started, of the given class (others are skipped). */
	static Intent nextStarted(Activity from, Class<?> cls) {
		Intent i;
		// Each call pops one intent from the shadow's queue of started activities, so intents
		// skipped on the way are gone for later calls. An intent with no component, such as an
		// implicit one, is skipped too, and null means the queue ran out without a match.
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	static void clickItem(AdapterView<?> list, int position) {
		// The row view is made fresh from the adapter instead of taken from the list's children,
		// so this works whether or not the row is on screen. The id passed is the position, so a
		// listener that reads the id gets the position, not the adapter's getItemId.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void albumListPlusPickSuggestedAlbumOpensNewAlbumOfItsPhotos() throws Exception {
		// There are two groups: one lone Download photo and four camera photos whose third
		// arguments step down by five (60, 55, 50, 45). The picker must offer exactly two
		// suggestions for them.
		FakeMediaStore.addPhoto("Download", "Download", 3 * 24 * 60);
		for (int i = 0; i < 4; i++) {
			FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60 - i * 5);
		}

		AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		settle();
		list.findViewById(R.id.add_album_button).performClick();
		Intent pick = nextStarted(list, SmartImportActivity.class);
		assertNotNull(pick);

		SmartImportActivity smart = Robolectric.buildActivity(SmartImportActivity.class, pick).setup().get();
		ListView suggestions = (ListView) smart.findViewById(R.id.suggested_albums_list);
		assertEquals(2, suggestions.getAdapter().getCount());
		// Row 0 must be the four camera photos, since the album opened below holds exactly four.
		clickItem(suggestions, 0);
		smart.findViewById(R.id.import_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
		// Built separately, the picker is not wired to the list, so its result is delivered by
		// hand. Only after this does the test look for the album screen that the list starts.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(smart).getResultIntent());

		Intent open = nextStarted(list, PhotoStreamListActivity.class);
		assertNotNull(open);
		String code = open.getStringExtra("tagAlbumCode");
		// Both the device files and the album's photo records must number four, so the Download
		// photo was left out of the album.
		assertEquals(4, PhotoService.getDevicePhotoFilesByAlbumCode(code).length);
		assertEquals(4, PhotoService.getPhotosByAlbumCode(code).size());

		// the album screen creates it on the server: its web page is there and a friend's device finds it
		Robolectric.buildActivity(PhotoStreamListActivity.class, open).setup();
		// Waits until the server lists this user as a member, which follows from the album screen
		// creating the album. The two pages are fetched only after that.
		waitFor(() -> server.members(code).contains(UserService.getUserId()));
		for (String path : new String[] { "/" + code, "/album/" + code + "/json" }) {
			assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection()).getResponseCode());
		}
	}

	@Test
	public void everyEventIsSuggestedWithAllItsPhotos() throws Exception {
		String[] older = new String[5];
		for (int i = 0; i < 5; i++) {
			older[i] = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 10 * 60 - i * 5);
		}
		for (int i = 0; i < 4; i++) {
			FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60 - i * 5);
		}

		SmartImportActivity smart = Robolectric.buildActivity(SmartImportActivity.class).setup().get();
		ListView suggestions = (ListView) smart.findViewById(R.id.suggested_albums_list);
		assertEquals(2, suggestions.getAdapter().getCount());
		// Row 1 must be the group of the five photos recorded in older, with every one of its
		// photos and none of the four later-added ones.
		clickItem(suggestions, 1);
		smart.findViewById(R.id.import_button).performClick();
		String[] paths = shadowOf(smart).getResultIntent().getStringArrayExtra("all_path");
		// Compared as sets, so the order of the paths does not matter here, unlike the array
		// checks in the other tests.
		assertEquals(new HashSet<String>(Arrays.asList(older)), new HashSet<String>(Arrays.asList(paths)));
	}

	@Test
	public void albumStreamImportPickPhotosJoinThisAlbum() throws Exception {
		String first = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 90);
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60);
		String third = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 30);

		Intent open = new Intent().putExtra("tagAlbumCode", "abc123");
		PhotoStreamListActivity stream = Robolectric.buildActivity(PhotoStreamListActivity.class, open).setup().get();
		settle();
		stream.findViewById(R.id.photo_stream_existing_button).performClick();
		Intent pick = nextStarted(stream, SmartImportActivity.class);
		assertNotNull(pick);

		SmartImportActivity smart = Robolectric.buildActivity(SmartImportActivity.class, pick).setup().get();
		GridView grid = (GridView) smart.findViewById(R.id.photos_grid);
		assertEquals(3, grid.getAdapter().getCount());
		clickItem(grid, 0);
		clickItem(grid, 2);
		smart.findViewById(R.id.import_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
		// assertArrayEquals checks order as well as contents, so the result must list third before
		// first.
		assertArrayEquals(new String[] { third, first }, shadowOf(smart).getResultIntent().getStringArrayExtra("all_path"));
		// The stream is not linked to the separately built picker either. After this delivery both
		// picked photos must belong to abc123.
		shadowOf(stream).receiveResult(pick, Activity.RESULT_OK, shadowOf(smart).getResultIntent());

		assertEquals(2, PhotoService.getDevicePhotoFilesByAlbumCode("abc123").length);
		assertEquals(2, PhotoService.getPhotosByAlbumCode("abc123").size());
	}

	@Test
	public void seenSuggestionsAreNoLongerCountedAsNew() throws Exception {
		FakeMediaStore.addPhoto("Download", "Download", 3 * 24 * 60);
		for (int i = 0; i < 4; i++) {
			FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60 - i * 5);
		}
		ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class).setup();
		AlbumListActivity list = controller.get();
		TextView badge = (TextView) list.findViewById(R.id.indicator_new_suggested_albums);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// With the same photos as the first test, whose picker lists two suggestions, the badge
		// counts one. So the badge number is not the row count.
		assertEquals("1", badge.getText().toString());

		list.findViewById(R.id.add_album_button).performClick();
		// Only building the picker, with no tap, is enough to mark the suggestions as seen.
		Robolectric.buildActivity(SmartImportActivity.class, nextStarted(list, SmartImportActivity.class)).setup();
		// The open list is paused and resumed, as when returning from the picker, and its badge
		// must update then, not only on a fresh start.
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
		// A newly built list also hides the badge, so the seen state is kept outside the activity
		// instance.
		list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.indicator_new_suggested_albums).getVisibility());
	}

	@Test
	public void selectionRules() throws Exception {
		long hour = 3600000;
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 10 * 60);
		String duringStart = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 3 * 60);
		String duringEnd = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60);

		// a friend's album: its photos' times (ms) with two hours on either side
		long now = System.currentTimeMillis();
		// Widened by two hours each way, the window runs from now minus 4.5 hours to now. Nothing
		// is tapped before import, so both expected paths must be chosen up front from this
		// window. Read as minutes before now, 3*60 and 60 fall inside it and 10*60 does not.
		Intent friendAlbum = new Intent().putExtra("FRIEND_ALBUM_NAME", "Wedding")
				.putExtra("FRIEND_ALBUM_START_TIME", now - 5 * hour / 2).putExtra("FRIEND_ALBUM_END_TIME", now - 2 * hour);
		SmartImportActivity smart = Robolectric.buildActivity(SmartImportActivity.class, friendAlbum).setup().get();
		assertEquals("Wedding", ((TextView) smart.findViewById(R.id.smart_import_title)).getText().toString());
		smart.findViewById(R.id.import_button).performClick();
		assertArrayEquals(new String[] { duringEnd, duringStart }, shadowOf(smart).getResultIntent().getStringArrayExtra("all_path"));

		// select all / unselect all over the page; nothing chosen, nothing to import
		smart = Robolectric.buildActivity(SmartImportActivity.class).setup().get();
		Button selectAll = (Button) smart.findViewById(R.id.select_all_button);
		// The label toggles with each click, and import is enabled exactly while something is
		// picked. So the second click must clear every photo again.
		assertFalse(smart.findViewById(R.id.import_button).isEnabled());
		selectAll.performClick();
		assertEquals("Unselect all", selectAll.getText().toString());
		assertTrue(smart.findViewById(R.id.import_button).isEnabled());
		selectAll.performClick();
		assertEquals("Select all", selectAll.getText().toString());
		assertFalse(smart.findViewById(R.id.import_button).isEnabled());

		// with the multi picker off, one tap picks that photo
		SharedPrefs.putBool("multiImagePicker", false);
		smart = Robolectric.buildActivity(SmartImportActivity.class).setup().get();
		// Position 1 is the middle of the three photos whichever way the grid sorts them, so it is
		// duringStart. With the multi picker off, the tap alone sets the result, and no import
		// click is needed.
		clickItem((GridView) smart.findViewById(R.id.photos_grid), 1);
		assertArrayEquals(new String[] { duringStart }, shadowOf(smart).getResultIntent().getStringArrayExtra("all_path"));
	}
}
