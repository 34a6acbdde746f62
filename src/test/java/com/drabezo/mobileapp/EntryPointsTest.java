/*
 * Tests the app's entry points. These are the install referrer broadcast, album links, photos
 * shared into the app and a dismissed notification. Helpers from ScreenJobsTestBase start
 * AlbumListActivity and read the next started intent. The two referrer tests cover both orders: a
 * referrer received before the main screen is held in SharedPrefs until the screen resumes, while
 * one received after it is handled at once. Malformed input is checked through the error hits
 * recorded in Tracker.sentHits. The link tests cover which paths open an album and show that a
 * link is used only once.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The ways into the app from outside: the install referrer, album links, photos shared into it and
 * the swipe of a notification.
 */
public class EntryPointsTest extends ScreenJobsTestBase {

	private static Intent referrerBroadcast(String utmContent) throws Exception {
		// Builds the broadcast the Play Store sends, limited to this package; the JSON payload is
		// URL-encoded inside the utm_content parameter.
		return new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "utm_source=invite&utm_content=" + URLEncoder.encode(utmContent, "UTF-8"));
	}

	@Test
	public void installReferrerIsKeptUntilTheMainScreenResumes() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(referrerBroadcast(
				"{\"email\":\"ann@mail.example\",\"album_code\":\"ann_party\",\"external_user_id\":\"ann77\"}"));
		// No main screen exists yet, so the referrer is only stored under the referrer key.
		settle();
		assertTrue(SharedPrefs.getString("referrer").contains("utm_content="));

		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		waitFor(() -> UserService.getTokenStatus() == DrabeZoServer.STATUS_BLOCKED);	// registered with the new email

		// Once the resumed screen has used the referrer, the stored copy is removed.
		assertNull(SharedPrefs.getString("referrer"));
		assertEquals("ann@mail.example", UserService.getUserEmail());
		assertEquals("ann77", UserService.getUserId());
		assertTrue(ShadowToast.showedToast(Utils.i18n(R.string.you_were_invited)));
		Intent open = nextStarted(PhotoStreamListActivity.class);
		assertEquals("join_album", open.getAction());
		assertEquals("ann_party", open.getStringExtra("tagAlbumCode"));
	}

	@Test
	public void installReferrerGoesStraightToTheResumedMainScreen() throws Exception {
		// The main screen is up before the broadcast, so the referrer is handled straight away.
		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		RuntimeEnvironment.getApplication().sendBroadcast(referrerBroadcast(
				"{\"album_code\":\"bob_trip\",\"external_user_id\":\"bob88\"}"));
		settle();

		assertNull(SharedPrefs.getString("referrer"));
		assertEquals("bob88", UserService.getUserId());
		assertEquals("bob_trip", nextStarted(PhotoStreamListActivity.class).getStringExtra("tagAlbumCode"));
		waitFor(() -> server.members("bob_trip").contains("bob88"));	// registered, then joined
	}

	@Test
	public void malformedReferrerIsTrackedAsBadInputAndOpensNothing() throws Exception {
		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		// Both halves are malformed: %zz is not a valid percent escape, and the JSON is cut off.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "utm_source=%zz&utm_content=" + URLEncoder.encode("{album_code:", "UTF-8")));
		settle();

		List<String> errors = new ArrayList<String>();
		// Error hits are collected in the order they were sent, and their categories are compared
		// in that order.
		for (Map<String, String> hit : com.google.android.gms.analytics.Tracker.sentHits) {
			if ("Error".equals(hit.get("action"))) {
				errors.add(hit.get("category"));
			}
		}
		assertEquals(Arrays.asList("IllegalArgumentException", "JSONException"), errors);
		// Neither error leads to an album being opened or to the invite toast.
		assertNull(nextStarted(PhotoStreamListActivity.class));
		assertFalse(ShadowToast.showedToast(Utils.i18n(R.string.you_were_invited)));
	}

	@Test
	public void albumLinkOpensTheAlbumToJoin() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + System.getProperty("drabezo.server") + "/beach_day"));
		startAlbumList(link, 0);

		Intent open = nextStarted(PhotoStreamListActivity.class);
		assertEquals("join_album", open.getAction());
		assertEquals("beach_day", open.getStringExtra("tagAlbumCode"));
	}

	@Test
	public void albumLinkRules() throws Exception {
		ActivityController<AlbumListActivity> list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		String site = "http://" + System.getProperty("drabezo.server");
		// Each pair is a path and the album code it should open, or null when no album may open.
		String[][] links = {
				{ "/geo/geo_code", "geo_code" }, { "/app/app_code", "app_code" },
				{ "/album/shared_code/preview?utm_term=abc123", "shared_code" },	// the app's own share link
				{ "/Beach", null }, { "/ab", null }, { "/null", null }, { "/", null } };
		for (String[] link : links) {
			list.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(site + link[0])));
			Intent open = nextStarted(PhotoStreamListActivity.class);
			// The path is the assertion message, so a failure names the link that broke.
			assertEquals(link[0], link[1], open == null ? null : open.getStringExtra("tagAlbumCode"));
		}

		// the link the app shares from its own server, over https, opens the app too
		String given = System.clearProperty("drabezo.server");
		Intent secure = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getAlbumUri(list.get(), "secure_code"))).addCategory(Intent.CATEGORY_BROWSABLE);
		System.setProperty("drabezo.server", given);
		// The browsable https link resolves to AlbumListActivity through the package manager.
		assertEquals(AlbumListActivity.class.getName(), list.get().getPackageManager().resolveActivity(secure, 0).activityInfo.name);
		list.newIntent(secure);
		assertEquals("secure_code", nextStarted(PhotoStreamListActivity.class).getStringExtra("tagAlbumCode"));

		list.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/once_only")));
		assertNotNull(nextStarted(PhotoStreamListActivity.class));
		// A full stop and restart redelivers nothing, because the link intent was used up on its
		// first handling.
		list.pause().stop().start().resume();
		assertNull(nextStarted(PhotoStreamListActivity.class));	// the link is used up
	}

	@Test
	public void photoSharedIntoTheAppIsImportedIntoTheTappedAlbum() throws Exception {
		albumOnServer("import_here");
		ActivityController<AlbumListActivity> list = startAlbumList(new Intent(Intent.ACTION_MAIN), 1);
		File photo = photoFile("shared.jpg");

		list.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		// A photo shared into the app first asks for an album through a toast.
		assertEquals(Utils.i18n(R.string.chose_album_for_import), ShadowToast.getTextOfLatestToast());

		albumRow(list.get(), "import_here").performClick();
		assertEquals(1, PhotoService.getDevicePhotoFilesByAlbumCode("import_here").length);
		// Tapping the row imports the photo, closes the list and opens the album.
		assertTrue(list.get().isFinishing());
		assertEquals("import_here", nextStarted(PhotoStreamListActivity.class).getStringExtra("tagAlbumCode"));
	}

	@Test
	public void swipedNotificationIsForgottenAndTheUploadNotificationReset() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NotificationService.notify(4711, "title", "text", PhotoStreamListActivity.class, false, null);
		ImageUploadNotification upload = ImageUploadNotification.GetNotification(ctx, "swiped_album");
		assertTrue(NotificationService.isNotificationExist(4711));

		// An explicit broadcast to NotificationDeleteReceiver, carrying the notification id and
		// the album code as a swipe would.
		ctx.sendBroadcast(new Intent(ctx, NotificationDeleteReceiver.class)
				.putExtra("dismiss_notification_id", 4711).putExtra("tagAlbumCode", "swiped_album"));
		settle();

		assertFalse(NotificationService.isNotificationExist(4711));
		// A different instance comes back for the same album, so the earlier upload notification
		// was dropped.
		assertTrue(upload != ImageUploadNotification.GetNotification(ctx, "swiped_album"));
	}
}
