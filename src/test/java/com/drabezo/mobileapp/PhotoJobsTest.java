/*
 * Robolectric tests that drive the album's photo stream, camera, import, background upload,
 * friend-photo download and album header screens against the server held in the inherited server
 * field. album() gives the device a user token and puts an album both on the server and in the
 * local DB. jpeg() writes real JPEG files whose modification times the tests choose, so
 * newest-first ordering can be checked. Every started BackgroundUploader lands in the shadow
 * application's started-service queue: startedUploads() drains that queue and returns each start's
 * "source" extra, and runUploads() drains it and runs each uploader in turn. Tests therefore call
 * startedUploads() first, to discard earlier starts before the action under test, and use the
 * inherited settle() and waitFor() to let background work end.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.activities.InviteActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.activities.SmartImportActivity;
import com.drabezo.mobileapp.activities.ThumbnailGalleryActivity;
import com.drabezo.mobileapp.adapters.GalleryPagerAdapter;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.UploadManager;
import com.drabezo.mobileapp.utils.UploadStarter;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;
import com.parse.ParsePush;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo jobs of an album: its stream, the camera, the import, the upload, friends' photos and
 * the album headers.
 */
public class PhotoJobsTest extends AppTestBase {

	/** A user with a token, and an album of theirs on the server and in the local DB. */
	static Album album(String code, String title) throws Exception {
		// A token is only created when none exists, so a second album() call in the same test (fr2
		// then fr3) keeps the same user.
		if (UserService.getDeviceToken(false) == null) {
			UserService.randomizeNewToken();
		}
		Album album = new Album(code);
		album.setTitle(title);
		// Writing the album to both places lets server-side checks (photo counts, friend uploads)
		// and the screens opened right after it find the same album.
		AlbumService.saveAlbumToServer(DrabeZoApp.ctx, album);
		AlbumService.replaceAlbumInLocalDB(DrabeZoApp.ctx, album);
		return album;
	}

	/** A small real JPEG, with the given time. */
	static File jpeg(File file, long time) throws Exception {
		// The default size is 8x6; the header test passes its own sizes because it identifies the
		// photo that is shown by its width.
		return jpeg(file, time, 8, 6);
	}

	static File jpeg(File file, long time, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The time is set after the stream is closed, since writing the file would otherwise move
		// it; stream and header order follow these times.
		file.setLastModified(time);
		return file;
	}

	static PhotoStreamListActivity openStream(String code) {
		// "tagAlbumCode" is the same extra the gallery, settings and invite screens read, and the
		// one the upload notifications carry.
		Intent intent = new Intent(DrabeZoApp.ctx, PhotoStreamListActivity.class).putExtra("tagAlbumCode", code);
		// setup() takes the activity through create, start and resume; its loading may continue
		// afterwards, so callers settle().
		return Robolectric.buildActivity(PhotoStreamListActivity.class, intent).setup().get();
	}

	@Test
	public void streamListsTheAlbumsPhotosAndOpensTheGalleryOnOne() throws Exception {
		album("stream1", "Beach day");
		// One own photo in the album folder and one friend's photo with a later time; both must
		// show, giving two rows.
		jpeg(new File(Utils.getAlbumFolder("stream1"), "stream1_a.jpg"), 1000000L);
		jpeg(new File(Utils.getAlbumFriendsPhotosFolder("stream1"), "friend_b.jpg"), 2000000L);

		PhotoStreamListActivity stream = openStream("stream1");
		settle();

		assertEquals("Beach day", ((TextView) stream.findViewById(R.id.photo_stream_album_name)).getText().toString());
		assertEquals(2, rows(stream));
		ListView list = (ListView) stream.findViewById(R.id.image_couple_list);
		// Child headerCount + 1 is the second data row. This assumes the list is scrolled to the
		// top, so that child index equals adapter position.
		list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
		Intent intent = shadowOf(stream).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id._viewPager);
		String shown = ((GalleryPagerAdapter) pager.getAdapter()).getFileName(pager.getCurrentItem());
		assertEquals(list.getAdapter().getItem(list.getHeaderViewsCount() + 1), "file://" + shown);
	}

	@Test
	public void cameraPhotoJoinsTheAlbumAndStartsTheUpload() throws Exception {
		album("cam1", "Camera roll");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PhotoStreamListActivity stream = openStream("cam1");
		settle();
		// Discards uploads started while the stream opened, so the check at the end sees only
		// starts caused by the camera result.
		startedUploads();

		stream.findViewById(R.id.photo_stream_camera_button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(stream).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera: it writes the JPEG at the output path the app put in
		// EXTRA_OUTPUT.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(shot, System.currentTimeMillis());
		// The result carries no data intent, so the app has to find the shot through the output
		// path it chose itself.
		shadowOf(stream).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The photo's unique id is the file name without its suffix, e.g. "x.jpg" gives "x".
		String id = Utils.stripSuffixFromFileName(shot.getName());
		assertTrue(new File(Utils.getAlbumFolder("cam1"), shot.getName()).isFile());
		Photo photo = PhotoService.getPhotoByUniqueIdFromLocalDB(id);
		assertEquals("cam1", photo.getAlbumCode());
		assertFalse(photo.isPhotoSynced());
		assertEquals(1, rows(stream));
		assertTrue(startedUploads().contains("takePhoto"));
	}

	@Test
	public void importedPathsAreCopiedIntoTheAlbumAndUploaded() throws Exception {
		album("imp1", "Imported");
		File a = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 1000000L);
		File b = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 2000000L);
		PhotoStreamListActivity stream = openStream("imp1");
		settle();
		startedUploads();

		stream.findViewById(R.id.photo_stream_existing_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(stream).getNextStartedActivityForResult();
		assertEquals(SmartImportActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The middle path does not exist, so only a and b should be imported: two files and two DB
		// photos, not three.
		Intent result = new Intent().putExtra("all_path", new String[] {a.getPath(), "/nowhere/c.jpg", b.getPath()});
		shadowOf(stream).receiveResult(picker.intent, Activity.RESULT_OK, result);

		assertEquals(2, PhotoService.getDevicePhotoFilesByAlbumCode("imp1").length);
		assertEquals(2, PhotoService.getPhotosByAlbumCode("imp1").size());
		// The source file is still in DCIM, so importing copies the photo rather than moving it.
		assertTrue(a.isFile());
		assertEquals(2, rows(stream));
		assertTrue(startedUploads().contains("import"));
		// The upload runs in the background, so the test waits until the server counts two photos
		// for this user in the album.
		waitFor(() -> Integer.valueOf(2).equals(server.albums().get("imp1").photoQty.get(UserService.getUserId())));
	}

	@Test
	public void uploaderPostsUnsyncedPhotosOnTheAlarmAndAnnouncesThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		album("up1", "Uploads");
		File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/u.jpg"), 3000000L);
		PhotoService.addPhotoToDrabeZo(app, shot.getPath(), "up1", false);
		String id = PhotoService.getPhotosByAlbumCode("up1").get(0).getPhotoId();
		// Subscribes to the album's channel; the announcement is looked for among application
		// broadcasts at the end.
		ParsePush.subscribeInBackground("album_notif_up1");

		// UploadManager schedules an alarm aimed at UploadStarter; the test fires that alarm
		// itself instead of waiting for it.
		app.sendBroadcast(new Intent("upload manager").setClass(app, UploadManager.class));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(UploadStarter.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Clears uploads started by the broadcast, so runUploads() below counts only what the
		// fired alarm started.
		startedUploads();
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runUploads());

		List<DrabeZoServer.Photo> onServer = server.photos("up1");
		assertEquals(1, onServer.size());
		assertEquals(id, onServer.get(0).photoId);
		assertEquals(UserService.getUserId(), onServer.get(0).userId);
		// The server bytes must match the copy in the album folder named id + ".jpg", not the DCIM
		// original.
		assertArrayEquals(Files.readAllBytes(new File(Utils.getAlbumFolder("up1"), id + ".jpg").toPath()), onServer.get(0).data);
		assertTrue(PhotoService.getPhotoByUniqueIdFromLocalDB(id).isPhotoSynced());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertNotNull(shadowOf(nm).getAllNotifications().get(0).contentView);
		// Idles again so broadcasts posted after the upload are delivered before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		boolean announced = false;
		// Each matching broadcast overwrites announced, so the last push-receiver broadcast
		// decides the result.
		for (Intent b : shadowOf((Application) app).getBroadcastIntents()) {
			if ("com.drabezo.CUSTOM_PARSE_PUSH_RECEIVER".equals(b.getAction())) {
				announced = new JSONObject(b.getStringExtra("com.parse.Data")).getString("album_code").equals("up1");
			}
		}
		assertTrue(announced);
	}

	@Test
	public void friendsPhotosAreDownloadedOnceIntoTheFriendsFolder() throws Exception {
		album("fr1", "Friends trip");
		// Two uploads by the same friend with different times give two ids such as
		// "fr1_friend1_1000000" and "fr1_friend1_2000000".
		String first = friendUploads("fr1", "friend1", 1000000L);
		String second = friendUploads("fr1", "friend1", 2000000L);

		ActivityController<PhotoStreamListActivity> controller = Robolectric.buildActivity(PhotoStreamListActivity.class,
				new Intent(DrabeZoApp.ctx, PhotoStreamListActivity.class).putExtra("tagAlbumCode", "fr1")).setup();
		// The download runs in the background; the toast names both new photos once it has ended.
		waitFor(() -> "2 new photos in Friends trip!".equals(ShadowToast.getTextOfLatestToast()));
		File friends = Utils.getAlbumFriendsPhotosFolder("fr1");
		assertTrue(new File(friends, first + ".jpg").isFile());
		assertTrue(new File(friends, second + ".jpg").isFile());
		assertEquals(2, rows(controller.get()));

		ShadowToast.reset();
		// A new modification time marks the file: had it been downloaded again, the time would no
		// longer be 5000000.
		new File(friends, first + ".jpg").setLastModified(5000000L);
		// Pausing and resuming makes the stream check the server again, now with both photos
		// already in the folder.
		controller.pause().resume();
		settle();
		// Settled twice so that a check started on resume, and work it queues, has ended before
		// the toasts are counted.
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(5000000L, new File(friends, first + ".jpg").lastModified());
	}

	@Test
	public void albumHeadersShowTheNewestPhotos() throws Exception {
		album("head1", "Headers");
		// Widths 10, 12 and 30 tell the photos apart; head1_c has the latest time (3000000), so
		// width 30 marks the newest.
		jpeg(new File(Utils.getAlbumFolder("head1"), "head1_a.jpg"), 1000000L, 10, 20);
		jpeg(new File(Utils.getAlbumFolder("head1"), "head1_b.jpg"), 2000000L, 12, 20);
		jpeg(new File(Utils.getAlbumFriendsPhotosFolder("head1"), "head1_c.jpg"), 3000000L, 30, 16);

		AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		settle();
		View row = null;
		// The loop keeps the last row whose album_code text matches; with no match, row stays null
		// and the next step throws.
		for (int i = 0; i < list.getListView().getChildCount(); i++) {
			View child = list.getListView().getChildAt(i);
			TextView code = (TextView) child.findViewById(R.id.album_code);
			if (code != null && "head1".equals(code.getText().toString())) {
				row = child;
			}
		}
		ImageView newestInMatrix = (ImageView) row.findViewById(R.id.header_photo1);
		// Header images load in the background, so the test waits for a drawable of width 30.
		waitFor(() -> newestInMatrix.getDrawable() != null && newestInMatrix.getDrawable().getIntrinsicWidth() == 30);
		// Three photos fill slots one to three; the fourth slot is hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.header_photo3).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.header_photo4).getVisibility());

		Intent settings = new Intent(DrabeZoApp.ctx, AlbumSettingsActivity.class).putExtra("tagAlbumCode", "head1");
		ImageView header = (ImageView) Robolectric.buildActivity(AlbumSettingsActivity.class, settings).setup().get().findViewById(R.id.header_photo);
		// The settings header and the invite background show the same newest photo as the list
		// row.
		assertEquals(30, header.getDrawable().getIntrinsicWidth());
		Intent invite = new Intent(DrabeZoApp.ctx, InviteActivity.class).putExtra("tagAlbumCode", "head1");
		ImageView background = (ImageView) Robolectric.buildActivity(InviteActivity.class, invite).setup().get().findViewById(R.id.invite_background);
		assertEquals(30, background.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void albumWithoutPhotosShowsEmptyScreens() throws Exception {
		album("none1", "Nothing yet");

		assertEquals(0, rows(openStream("none1")));
		// The flag is set before the gallery is built, so the gallery opens with its refresh flag
		// set.
		Utils.setGalleryRefreshNeeded(true);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent(DrabeZoApp.ctx, GalleryActivity.class).putExtra("tagAlbumCode", "none1")).setup().get();
		assertEquals(View.GONE, gallery.findViewById(R.id._viewPager).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.delete_photo).getVisibility());
		ThumbnailGalleryActivity thumbs = Robolectric.buildActivity(ThumbnailGalleryActivity.class,
				new Intent(DrabeZoApp.ctx, ThumbnailGalleryActivity.class).putExtra("tagAlbumCode", "none1")).setup().get();
		assertEquals(0, ((GridView) thumbs.findViewById(R.id.grid)).getAdapter().getCount());
		Intent settings = new Intent(DrabeZoApp.ctx, AlbumSettingsActivity.class).putExtra("tagAlbumCode", "none1");
		ImageView header = (ImageView) Robolectric.buildActivity(AlbumSettingsActivity.class, settings).setup().get().findViewById(R.id.header_photo);
		// With no photo, the settings header shows the logo512_grey drawable.
		assertEquals(R.drawable.logo512_grey, shadowOf(header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cameraCancelledOrWithoutItsFileAddsNothing() throws Exception {
		album("cam2", "No shot");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PhotoStreamListActivity stream = openStream("cam2");
		settle();

		// Both results are tried, and in each round the output file is deleted first, so an OK
		// result without a file must also add nothing.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			// Empties the started-service queue so each round checks only its own starts.
			startedUploads();
			stream.findViewById(R.id.photo_stream_camera_button).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(stream).getNextStartedActivityForResult();
			new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
			shadowOf(stream).receiveResult(camera.intent, result, null);
			assertEquals(0, PhotoService.getPhotosByAlbumCode("cam2").size());
			assertFalse(startedUploads().contains("takePhoto"));
		}
		// After both results the app is no longer marked as being in the camera.
		assertFalse(PhotoService.isInCamera());
	}

	@Test
	public void uploadSendsNothingWithoutTokenNetworkOrBatteryAndKeepsAFailedPhotoUnsynced() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		album("up2", "Guarded");
		File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/g.jpg"), 3000000L);
		PhotoService.addPhotoToDrabeZo(app, shot.getPath(), "up2", false);
		String id = PhotoService.getPhotosByAlbumCode("up2").get(0).getPhotoId();
		String token = UserService.getDeviceToken(false);

		// Without the server token an uploader still starts and runs once, but nothing may reach
		// the server (checked below).
		SharedPrefs.remove("sharedPreferenceServerToken");
		BackgroundUploader.forceStart("test");
		assertEquals(1, runUploads());
		UserService.setDeviceToken(token);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network for the second run; the saved network info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		BackgroundUploader.forceStart("test");
		assertEquals(1, runUploads());
		shadowOf(cm).setActiveNetworkInfo(network);
		// A sticky battery broadcast of level 20 on scale 100, i.e. 20%, is what UploadStarter
		// sees when it starts the third run.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		app.sendBroadcast(new Intent(app, UploadStarter.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runUploads());
		// None of the three runs may have posted the photo.
		assertTrue(server.photos("up2").isEmpty());

		// The server address now points at port 1 on the loopback, not the test server; the upload
		// is tried, and the photo must stay unsynced with a failure notification.
		System.setProperty("drabezo.server", "127.0.0.1:1");
		BackgroundUploader.forceStart("test");
		assertEquals(1, runUploads());
		assertFalse(PhotoService.getPhotoByUniqueIdFromLocalDB(id).isPhotoSynced());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean failureShown = false;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// |= keeps failureShown true once any notification has the failure title.
			failureShown |= "Upload to album up2 failed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		assertTrue(failureShown);
	}

	@Test
	public void eachAlbumsUploadNotificationOpensThatAlbum() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Two albums, each with one unsynced photo, are both handled by a single uploader run.
		for (String code : new String[] {"up3", "up4"}) {
			album(code, "Uploads");
			File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + code + ".jpg"), 3000000L);
			PhotoService.addPhotoToDrabeZo(app, shot.getPath(), code, false);
		}
		BackgroundUploader.forceStart("test");
		assertEquals(1, runUploads());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> opened = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("tagAlbumCode"));
		}
		// The list of opened codes is the failure message, so a missing album shows which codes
		// were found.
		assertTrue(opened.toString(), opened.contains("up3") && opened.contains("up4"));
	}

	@Test
	public void friendsCheckStopsAtThirtyFilesAndShowsNothingWithoutTheServer() throws Exception {
		album("fr2", "Full album");
		File friends = Utils.getAlbumFriendsPhotosFolder("fr2");
		// 29 empty files plus the two uploads below would make 31; the check must stop at 30
		// files, with the newest among them.
		for (int i = 0; i < 29; i++) {
			new File(friends, "old" + i + ".jpg").createNewFile();
		}
		friendUploads("fr2", "friend2", 1000000L);
		String newest = friendUploads("fr2", "friend2", 2000000L);

		openStream("fr2");
		waitFor(() -> "2 new photos in Full album!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, friends.list().length);
		assertTrue(new File(friends, newest + ".jpg").isFile());

		ShadowToast.reset();
		// A second album is made after pointing the server address away, so its stream cannot
		// reach the server and must show no toast.
		album("fr3", "Offline");
		System.setProperty("drabezo.server", "127.0.0.1:1");
		openStream("fr3");
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** A friend's device posts a photo to the album on the server; returns the photo's id. */
	static String friendUploads(String albumCode, String friendId, long createdOn) throws Exception {
		File file = jpeg(File.createTempFile("friend", ".jpg"), createdOn);
		// The id joins album, friend and time with underscores, e.g. "fr2_friend2_2000000".
		String id = albumCode + "_" + friendId + "_" + createdOn;
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));
		entity.addPart("photo_id", new StringBody(id));
		entity.addPart("created_on", new StringBody(String.valueOf(createdOn)));
		// The friend is named only by the user_id query parameter; created_on is sent as well as
		// being set as the file's time.
		HttpPost post = new HttpPost("http://127.0.0.1:" + server.port() + "/album/" + albumCode + "/add_photo?user_id=" + friendId);
		post.setEntity(entity);
		// Fails the test at once unless the server answers 200.
		assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());
		return id;
	}

	/** Runs the uploads started since the last call, one after the other; returns how many ran. */
	static int runUploads() {
		int n = 0;
		Intent i;
		// getNextStartedService removes each intent it returns, so every start runs once; intents
		// for other services are dropped.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (BackgroundUploader.class.getName().equals(i.getComponent().getClassName())) {
				// handleIntent() runs the uploader's work on this thread, so the upload has ended
				// when the loop goes on.
				Robolectric.buildIntentService(BackgroundUploader.class, i).create().handleIntent();
				n++;
			}
		}
		return n;
	}

	/**
	 * The device's media store as far as the platform asks it when a file:// camera output is
	 * handed on (Intent.migrateExtraStreamToClipData scans the file): the file's own Uri.
	 */
	public static class MediaScanner extends ScreenJobsTestBase.DeviceProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A null cursor offers no rows to any query.
			return null;
		}
	}

	/** The sources of the uploads started since the last call. */
	static List<String> startedUploads() {
		List<String> sources = new ArrayList<String>();
		Intent i;
		// Drains the same queue as runUploads(), so calling it throws away pending starts without
		// running them; tests use this as a reset.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (BackgroundUploader.class.getName().equals(i.getComponent().getClassName())) {
				sources.add(i.getStringExtra("source"));
			}
		}
		return sources;
	}

	static int rows(PhotoStreamListActivity stream) {
		ListView list = (ListView) stream.findViewById(R.id.image_couple_list);
		// Only data rows count, e.g. an adapter count of 4 with one header and one footer gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
