/*
 * Tests how NotificationService turns a message on an album channel into a new-photo notification.
 * photoAddedBy publishes what another member's app would send on "album_notif_" plus the album
 * code, then idles the main looper. The tests follow an album by opening its
 * PhotoStreamListActivity, publish messages, and read the notification under NEW_PHOTOS_ID from
 * the shadow NotificationManager: its title, its tap intent and its delete intent. Leaving the
 * album through AlbumSettingsActivity ends the notifications for it.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.utils.DrabeZoApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotification;

/**
 * New-photo notifications: the album channels, the push stand-in and CustomParsePushReceiver.
 */
public class NewPhotoNotificationJobsTest extends AppTestBase {

	/**
	 * The id the tests read new-photo notifications under; later messages are looked up under the
	 * same id.
	 */
	private static final int NEW_PHOTOS_ID = 1212344487;

	/** What another member's app publishes when one of its photos reached the album. */
	static void photoAddedBy(String userId, String albumCode) {
		// The message names the album, the member whose photo arrived (album_owner_id) and the
		// kind, "new_photo".
		Map<String, String> message = new HashMap<String, String>();
		message.put("album_code", albumCode);
		message.put("album_owner_id", userId);
		message.put("action_type", "new_photo");
		NotificationService.publish(message, "album_notif_" + albumCode);
		// Idling runs any work the publish posted to the main looper before the caller checks the
		// notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void noNotificationShown() {
		// NotificationService keeps the shown ids in a static map, which outlives a test
		NotificationService.clearNotification(NEW_PHOTOS_ID);
	}

	@Test
	public void followedAlbumNotifiesOtherMembersPhotosUntilLeft() throws Exception {
		// the app is started (and the device registered) before the album is on it
		Robolectric.buildActivity(AlbumListActivity.class).setup();
		settle();
		Album album = new Album("abc123");
		album.setTitle("Beach day");
		album.addObserver(new AlbumRepository());
		// Notifying the repository observer stores the album locally, which gives the notification
		// the title "Beach day"; an album not stored locally gets "New photos" (see the other
		// test).
		album.notifyObservers();
		NotificationManager manager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent open = new Intent().putExtra("tagAlbumCode", "abc123");
		// Opening the album's screen is the step that makes this device follow it.
		Robolectric.buildActivity(PhotoStreamListActivity.class, open).setup();
		settle();

		// The device's own notice of a new photo shows nothing on the same device.
		AlbumService.notifyParticipantsOnNewPhoto("abc123");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(NEW_PHOTOS_ID));

		// another album is opened last; the tap still opens the album of the photos
		Robolectric.buildActivity(PhotoStreamListActivity.class, new Intent().putExtra("tagAlbumCode", "xyz789")).setup();
		settle();
		// xyz789 was opened last, yet the tap intent must open abc123, the album the message
		// names.
		photoAddedBy("u_friend", "abc123");
		Notification shown = shadowOf(manager).getNotification(NEW_PHOTOS_ID);
		ShadowNotification notification = shadowOf(shown);
		assertEquals("New photos in Beach day", notification.getContentTitle());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PhotoStreamListActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("abc123", Robolectric.buildActivity(PhotoStreamListActivity.class, tap).setup().get().getAlbumCode());

		photoAddedBy("u_friend", "abc123");
		// A second message leaves the very same Notification object under the id.
		assertSame(shown, shadowOf(manager).getNotification(NEW_PHOTOS_ID));

		// swiped away
		manager.cancel(NEW_PHOTOS_ID);
		// Cancelling and then sending the delete intent stands for the user swiping it away; after
		// idling, NotificationService no longer lists the id.
		shown.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NotificationService.isNotificationExist(NEW_PHOTOS_ID));

		AlbumSettingsActivity settings = Robolectric.buildActivity(AlbumSettingsActivity.class, open).setup().get();
		settings.findViewById(R.id.leave_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the leave is confirmed and settled, messages for abc123 no longer show anything.
		settle();
		photoAddedBy("u_friend", "abc123");
		assertNull(shadowOf(manager).getNotification(NEW_PHOTOS_ID));

		// the next notification is of the other album: its tap opens that album, not the first one's
		photoAddedBy("u_friend", "xyz789");
		// xyz789 is still followed, so its message shows, and its tap opens xyz789.
		tap = shadowOf(shadowOf(manager).getNotification(NEW_PHOTOS_ID).contentIntent).getSavedIntent();
		assertEquals("xyz789", Robolectric.buildActivity(PhotoStreamListActivity.class, tap).setup().get().getAlbumCode());
	}

	@Test
	public void albumNotOnThisDeviceYetAndOtherMessages() throws Exception {
		Robolectric.buildActivity(PhotoStreamListActivity.class, new Intent().putExtra("tagAlbumCode", "xyz789")).setup();
		settle();
		NotificationManager manager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// a message of another kind, and one without a kind, are left alone
		Map<String, String> message = new HashMap<String, String>();
		message.put("album_code", "xyz789");
		// The same map is published twice: first with no action_type, then with "new_like";
		// neither shows a notification.
		NotificationService.publish(message, "album_notif_xyz789");
		message.put("action_type", "new_like");
		NotificationService.publish(message, "album_notif_xyz789");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(NEW_PHOTOS_ID));

		// the album is not in the local DB (yet): the title without its name
		photoAddedBy("u_friend", "xyz789");
		// xyz789 is not in the local DB, so the title has no album name.
		assertEquals("New photos", shadowOf(shadowOf(manager).getNotification(NEW_PHOTOS_ID)).getContentTitle());
	}
}
