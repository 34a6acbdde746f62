/*
 * Tests the auto-import flow: camera photos are added to FakeMediaStore, one background pass of
 * BackgroundUploaderWorker runs, and the tests check whether the auto-import notification appears
 * and which album the photos end up in. A @Before hook resets the static flags of
 * AutoImportService and NotificationService, so each test starts with no event detected. Tests
 * chain activities by hand: SmartImportJobsTest.nextStarted picks up the intent an activity
 * started, and Robolectric builds the next screen from it. The save, discard and "don't ask" modes
 * are set through AutoImportUtils, and nextSecond separates photo times from the last import time.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AutoImportActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.activities.SmartImportActivity;
import com.drabezo.mobileapp.activities.ThumbnailGalleryActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.AutoImportService;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.tasks.BackgroundUploaderWorker;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Auto-import: a burst of camera photos found by the background work, and what follows.
 */
public class AutoImportJobsTest extends AppTestBase {

	/**
	 * The notification id used for every lookup in shown() and for the cancel in the swipe test.
	 */
	static final int AUTO_IMPORT_ID = 76723;

	@Before
	public void noEventYet() throws Exception {
		FakeMediaStore.install();
		// AutoImportService and NotificationService keep their state in static fields, which
		// outlive a test
		Field detected = AutoImportService.class.getDeclaredField("isSocializaingAlreadyDetected");
		detected.setAccessible(true);
		// The detected flag is reset by reflection, using its name as it stands; without this a
		// detection from an earlier test would carry over.
		detected.setBoolean(null, false);
		AutoImportService.resetLastImageCount();
		// Clearing both the last image count and the notification means each test's first pass
		// sees its photos as new.
		NotificationService.clearNotification(AUTO_IMPORT_ID);
	}

	/** One pass of the background work, as BackgroundUploader runs it. */
	static void backgroundPass() {
		// Each pass builds a fresh service and runs the worker's work synchronously on the test
		// thread; the idle afterwards runs anything the work posted to the main thread.
		BackgroundUploader service = Robolectric.setupService(BackgroundUploader.class);
		new BackgroundUploaderWorker(service, true).work("test");
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Notification shown() {
		NotificationManager manager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under the id, which the negative assertions rely on.
		return shadowOf(manager).getNotification(AUTO_IMPORT_ID);
	}

	static Set<String> set(String[] paths) {
		// Compared as sets, so the order and duplicates in the activities' path arrays do not
		// matter.
		return new HashSet<String>(Arrays.asList(paths));
	}

	/** Three camera photos, taken five, four and a half and four hours ago. */
	static String[] cameraBurst() throws Exception {
		// The last argument is minutes ago: 300, 270 and 240 give the five, four and a half and
		// four hours in the comment above.
		return new String[] { FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 300),
				FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 270),
				FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 240) };
	}

	@Test
	public void burstOfPhotosAsksAndTheNotificationCollectsThemInANewAlbum() throws Exception {
		String[] burst = cameraBurst();
		backgroundPass();

		Notification notification = shown();
		assertNotNull(notification);
		assertEquals("Lovely photos!", shadowOf(notification).getContentTitle());
		// getSavedIntent unwraps the PendingIntent, so a tap can be replayed as an ordinary
		// activity launch.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SmartImportActivity.class.getName(), tap.getComponent().getClassName());

		SmartImportActivity smart = Robolectric.buildActivity(SmartImportActivity.class, tap).setup().get();
		GridView grid = (GridView) smart.findViewById(R.id.photos_grid);
		assertEquals(burst.length, grid.getAdapter().getCount());
		smart.findViewById(R.id.import_button).performClick();
		// The import button hands every burst path to the album list under the all_path extra.
		Intent toList = SmartImportJobsTest.nextStarted(smart, AlbumListActivity.class);
		assertEquals(set(burst), set(toList.getStringArrayExtra("all_path")));

		ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class, toList).setup();
		Intent album = SmartImportJobsTest.nextStarted(controller.get(), PhotoStreamListActivity.class);
		assertNotNull(album);
		assertEquals(burst.length, PhotoService.getDevicePhotoFilesByAlbumCode(album.getStringExtra("tagAlbumCode")).length);
		// back on the list, the same photos make no second album
		controller.pause().resume();
		// Pausing and resuming re-runs the list's resume handling; a null next intent shows the
		// used-up paths open no second album.
		assertNull(SmartImportJobsTest.nextStarted(controller.get(), PhotoStreamListActivity.class));
	}

	/** Lets the clock pass into the next second, as the store keeps seconds. */
	static void nextSecond() throws InterruptedException {
		// 1100 ms rather than 1000, so the clock is certainly in a later whole second than the
		// previous photo or import.
		Thread.sleep(1100);
	}

	@Test
	public void noNotificationBeforeThreeShotsAndThreeHours() throws Exception {
		// The Download and DCIM/drabezo photos are not camera shots. The camera shots are 120, 90
		// and later 60 minutes old, all newer than the burst's four to five hours, and neither
		// pass raises a notification.
		FakeMediaStore.addPhoto("Download", "Download", 300);
		FakeMediaStore.addPhoto("DCIM/drabezo", "drabezo", 290);
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 120);
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 90);
		backgroundPass();
		assertNull(shown());
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 60);
		backgroundPass();
		assertNull(shown());
	}

	@Test
	public void saveModeImportsStraightIntoTheAutoImportAlbumDiscardModeDrops() throws Exception {
		// as a save with "don't ask" into the album auto123 leaves it
		AutoImportUtils.setMode(AutoImportUtils.MODE_SAVE);
		AutoImportUtils.onDontAsk(AutoImportUtils.MODE_SAVE);
		AutoImportUtils.setAlbumCode("auto123");
		// In save mode with "don't ask", the pass imports the three photos straight into auto123
		// instead of posting a notification.
		cameraBurst();
		backgroundPass();
		assertNull(shown());
		assertEquals(3, PhotoService.getPhotosByAlbumCode("auto123").size());
		nextSecond();
		// Zero minutes ago is now; nextSecond makes it newer than the last import, so the next
		// pass takes it in and the count goes 3 to 4.
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 0);
		backgroundPass();
		assertEquals(4, PhotoService.getPhotosByAlbumCode("auto123").size());

		// as a discard with "don't ask" leaves it
		AutoImportUtils.onDiscard(System.currentTimeMillis() / 1000, true);
		// After the discard, the next camera photo is neither imported nor notified, so the count
		// stays at 4.
		nextSecond();
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 0);
		backgroundPass();
		assertNull(shown());
		assertEquals(4, PhotoService.getPhotosByAlbumCode("auto123").size());
		nextSecond();
		String later = FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 0);
		// Only the photo taken after the discard is listed, which shows the discard moved the last
		// import time past the photo added before it.
		assertEquals(Arrays.asList(later), AutoImportUtils.getLatestImages(AutoImportUtils.getLastImportTime()));
	}

	@Test
	public void swipedNotificationStartsDontAskAndThreeInARowTurnNotificationsOff() throws Exception {
		cameraBurst();
		backgroundPass();
		Notification notification = shown();
		NotificationManager manager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled and its delete intent is sent by hand, as a user swipe
		// would do; the idle delivers that broadcast.
		manager.cancel(AUTO_IMPORT_ID);
		notification.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		nextSecond();
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 0);
		backgroundPass();
		// One swipe is enough to start "don't ask", so the next photo posts nothing.
		assertNull(shown());

		notification.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// opened from the notification: the swipes are no longer in a row
		Robolectric.buildActivity(SmartImportActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
		// The swipe count restarted when the screen was opened, so two more swipes leave
		// notifications on and the third in a row turns them off.
		for (int i = 0; i < 2; i++) {
			notification.deleteIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Config.notifications.isOn());
		notification.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Config.notifications.isOn());
	}

	@Test
	public void autoImportScreenSavesThePhotosInANewAlbumWithTheTitle() throws Exception {
		String[] burst = cameraBurst();
		backgroundPass();

		// The screen is started without an intent, so it finds the pending burst by itself.
		AutoImportActivity screen = Robolectric.buildActivity(AutoImportActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.import_suggest_grid);
		assertEquals(burst.length, grid.getAdapter().getCount());
		((EditText) screen.findViewById(R.id.album_title)).setText("Picnic");
		screen.findViewById(R.id.button_save).performClick();
		Intent open = SmartImportJobsTest.nextStarted(screen, PhotoStreamListActivity.class);
		final String code = open.getStringExtra("tagAlbumCode");
		// Saving runs in the background, so the test waits until the new album holds all three
		// photos.
		waitFor(() -> PhotoService.getPhotosByAlbumCode(code).size() == burst.length);
		assertEquals(burst.length, PhotoService.getDevicePhotoFilesByAlbumCode(code).length);
		assertEquals("Picnic", AlbumService.getAlbumByCodeFromLocalDB(DrabeZoApp.ctx, code).getTitle());
		assertTrue(screen.isFinishing());

		// the next photos go to the same album, the auto-import album now
		nextSecond();
		FakeMediaStore.addPhoto("DCIM/Camera", "Camera", 0);
		screen = Robolectric.buildActivity(AutoImportActivity.class).setup().get();
		// The title comes prefilled from the album the first save went to.
		assertEquals("Picnic", ((EditText) screen.findViewById(R.id.album_title)).getText().toString());
		screen.findViewById(R.id.button_save).performClick();
		assertEquals(code, SmartImportJobsTest.nextStarted(screen, PhotoStreamListActivity.class).getStringExtra("tagAlbumCode"));
		// The fourth photo joins the same album: 3 + 1 = 4.
		assertEquals(burst.length + 1, PhotoService.getPhotosByAlbumCode(code).size());
	}

	@Test
	public void autoImportScreenPhotosSelectAlbumAndDiscard() throws Exception {
		String[] burst = cameraBurst();
		backgroundPass();
		AutoImportActivity screen = Robolectric.buildActivity(AutoImportActivity.class).setup().get();
		// settle lets the screen's background loading finish before its buttons are clicked.
		settle();

		screen.findViewById(R.id.button_photos).performClick();
		Intent photos = SmartImportJobsTest.nextStarted(screen, ThumbnailGalleryActivity.class);
		assertEquals(set(new String[] { "file://" + burst[0], "file://" + burst[1], "file://" + burst[2] }),
				set(photos.getStringArrayExtra("image_array")));

		Album trip = new Album("trip42");
		trip.setTitle("Trip");
		// The repository is added as an observer and then notified, so trip42 shows up in the
		// album list below.
		trip.addObserver(new AlbumRepository());
		trip.notifyObservers();
		screen.findViewById(R.id.event_select_button).performClick();
		Intent select = SmartImportJobsTest.nextStarted(screen, AlbumListActivity.class);
		AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class, select).setup().get();
		settle();
		// The list rows are tagged with their album code.
		View row = list.getListView().findViewWithTag("trip42");
		row.performClick();
		assertEquals(burst.length, PhotoService.getPhotosByAlbumCode("trip42").size());
		assertEquals("trip42", SmartImportJobsTest.nextStarted(list, PhotoStreamListActivity.class).getStringExtra("tagAlbumCode"));

		screen = Robolectric.buildActivity(AutoImportActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.dont_ask_today)).setChecked(true);
		screen.findViewById(R.id.button_discard).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(AutoImportUtils.MODE_DISCARD, AutoImportUtils.getMode());
	}
}
