/*
 * Drives GalleryActivity and ThumbnailGalleryActivity under Robolectric against the local
 * DrabeZoServer held in AppTestBase's server. albumWithUploadedPhotos builds the shared fixture:
 * the album, two own photos added, uploaded and marked synced, and a friend's like on the older
 * one sent straight to the server. openGallery sets the refresh flag and starts the gallery at a
 * pager position, and onServer finds a photo's server record by id. Each test clicks a gallery
 * control, answers the dialog through ShadowAlertDialog, then idles the main looper or waits with
 * waitFor, and checks the files, local DB, server or started intents. The nested Contacts provider
 * gives the invite flows one contact.
 */
package com.drabezo.mobileapp;

import static com.drabezo.mobileapp.PhotoJobsTest.album;
import static com.drabezo.mobileapp.PhotoJobsTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.activities.InviteActivity;
import com.drabezo.mobileapp.activities.ThumbnailGalleryActivity;
import com.drabezo.mobileapp.adapters.GalleryPagerAdapter;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import java.io.File;
import java.time.Duration;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The gallery of one album: paging, likes, delete, wallpaper, sharing, the menu drawer.
 */
public class GalleryJobsTest extends AppTestBase {

	/**
	 * An album with two own photos, both uploaded, the older one (page 1, newest first) liked by a
	 * friend; returns their ids, newest first.
	 */
	static String[] albumWithUploadedPhotos(String code) throws Exception {
		album(code, "Garden party");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// Files get time values 2000000 (i = 0) and 1000000 (i = 1); the loop below relies on
			// these coming back as each photo's created-on time.
			File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + code + i + ".jpg"), 2000000L - i * 1000000L);
			PhotoService.addPhotoToDrabeZo(DrabeZoApp.ctx, shot.getPath(), code, false);
		}
		// The order of the returned photos does not matter, because each id is placed by its
		// created-on time rather than by loop position.
		for (Photo photo : PhotoService.getPhotosByAlbumCode(code)) {
			PhotoService.uploadPhoto(photo, false);
			photo.setPhotoSynced(true).save();
			// The photo with created-on 2000000 goes to ids[0], so ids[0] is the newer photo and
			// page 0 of a newest-first gallery.
			ids[photo.getCreatedOn() == 2000000L ? 0 : 1] = photo.getPhotoId();
		}
		// The like is made as friend1 directly on the server, so the app only sees it when it
		// reads likes from the server; the response is not read.
		new DefaultHttpClient().execute(new HttpGet("http://127.0.0.1:" + server.port() + "/photo/like?add=1&user_id=friend1&photo_id=" + ids[1]));
		return ids;
	}

	static GalleryActivity openGallery(String code, int position) throws Exception {
		Utils.setGalleryRefreshNeeded(true);
		Intent intent = new Intent(DrabeZoApp.ctx, GalleryActivity.class).putExtra("tagAlbumCode", code)
				.putExtra("requested_viewpager_position", position);
		// setup runs the activity through create, start and resume, and settle then lets the work
		// those steps queued finish before the test looks at the screen.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		settle();
		return gallery;
	}

	static DrabeZoServer.Photo onServer(String code, String id) {
		for (DrabeZoServer.Photo p : server.photos(code)) {
			if (p.photoId.equals(id)) {
				return p;
			}
		}
		// null when the server has no such photo, which the delete test waits for.
		return null;
	}

	@Test
	public void galleryPagesThePhotosAndLikesAndUnlikesOnTheServer() throws Exception {
		String[] ids = albumWithUploadedPhotos("gal1");
		GalleryActivity gallery = openGallery("gal1", 0);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id._viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// Each click sends its request in the background, so the test waits for the toast or the
		// server state instead of checking right after the click.
		gallery.findViewById(R.id.like_toggle_button).performClick();
		waitFor(() -> "Liked!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(onServer("gal1", ids[0]).likes.contains(UserService.getUserId()));
		gallery.findViewById(R.id.like_toggle_button).performClick();
		// The second click removes the user's like; ids[1] still has only friend1's like from the
		// fixture.
		waitFor(() -> onServer("gal1", ids[0]).likes.isEmpty());
		assertTrue(onServer("gal1", ids[1]).likes.size() == 1);

		pager.setCurrentItem(1);
		// Page 1 is the older photo, which friend1 liked, so the counter reads "1 Likes".
		assertEquals("1 Likes", ((TextView) gallery.findViewById(R.id.like_counter)).getText().toString());
	}

	@Test
	public void deleteAfterConfirmRemovesTheFileItsRowsAndThePhotoOnTheServer() throws Exception {
		String[] ids = albumWithUploadedPhotos("gal2");
		GalleryActivity gallery = openGallery("gal2", 0);

		gallery.findViewById(R.id.delete_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm posted to the main looper before the file, DB and pager
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The local file is named after the photo id inside the album folder, so this checks the
		// copy of the deleted page-0 photo.
		assertFalse(new File(Utils.getAlbumFolder("gal2"), ids[0] + ".jpg").exists());
		assertNull(PhotoService.getPhotoByUniqueIdFromLocalDB(ids[0]));
		assertNull(PhotoService.getLocalPhotoPath(ids[0]));
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id._viewPager)).getAdapter().getCount());
		// The delete on the server happens in the background and is awaited, and the other photo
		// must stay.
		waitFor(() -> onServer("gal2", ids[0]) == null);
		assertNotNull(onServer("gal2", ids[1]));
	}

	@Test
	public void setAsWallpaperAfterConfirm() throws Exception {
		albumWithUploadedPhotos("gal3");
		GalleryActivity gallery = openGallery("gal3", 0);

		gallery.findViewById(R.id.set_as_wallpaper).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A wallpaper id above 0 shows that the confirm set a system wallpaper on Robolectric's
		// WallpaperManager.
		assertTrue(WallpaperManager.getInstance(gallery).getWallpaperId(WallpaperManager.FLAG_SYSTEM) > 0);
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharePhotoSendsTheImageWithTheAlbumsText() throws Exception {
		String[] ids = albumWithUploadedPhotos("gal4");
		// Opening at position 1 makes the shared photo ids[1], the older one, as the EXTRA_STREAM
		// check expects.
		GalleryActivity gallery = openGallery("gal4", 1);

		gallery.findViewById(R.id.share_photo).performClick();
		Intent send = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(Utils.getAlbumFolder("gal4"), ids[1] + ".jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Garden party"));
	}

	@Test
	public void shareAndWallpaperInAnAlbumWithoutPhotosDoNothing() throws Exception {
		album("gal8", "Empty");
		GalleryActivity gallery = openGallery("gal8", 0);

		gallery.findViewById(R.id.share_photo).performClick();
		// With no photo, share starts no activity, and the wallpaper confirm below leaves the
		// wallpaper id at 0.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		gallery.findViewById(R.id.set_as_wallpaper).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, WallpaperManager.getInstance(gallery).getWallpaperId(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void shareDialogInvitesThroughContactsEmailAndPhoneOrMore() throws Exception {
		albumWithUploadedPhotos("gal5");
		// The contacts provider is registered before the gallery opens, so the picker result in
		// pickContact can be looked up.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		GalleryActivity gallery = openGallery("gal5", 0);

		// Share dialog items: 0 opens the contact picker (see pickContact), 1 starts
		// InviteActivity for the album, 2 sends the share text as text/plain.
		shareDialogItem(gallery, 1);
		Intent invite = shadowOf(gallery).getNextStartedActivity();
		assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("gal5", invite.getStringExtra("tagAlbumCode"));

		shareDialogItem(gallery, 2);
		Intent more = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, more.getAction());
		assertEquals("text/plain", more.getType());
		assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).contains("Garden party: "));

		// Ann's email way ends in an invitation stored on the server and a toast.
		pickContact(gallery, 0);
		assertTrue(server.albums().get("gal5").invited.contains("ann@mail.example"));
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());

		// Ann's SMS way starts an sms: URI with her number and a body that has the album's share
		// text.
		pickContact(gallery, 1);
		Intent sms = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Uri.parse("sms:5550100"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains("Garden party: "));
	}

	@Test
	public void menuDrawerOpensAndTheAlbumTitleLeadsToItsSettings() throws Exception {
		albumWithUploadedPhotos("gal6");
		GalleryActivity gallery = openGallery("gal6", 0);
		SlidingDrawer drawer = (SlidingDrawer) gallery.findViewById(R.id.drawer);

		gallery.findViewById(R.id.menu_button).performClick();
		// Runs main-looper tasks due within the next two seconds, so the drawer reaches its opened
		// state before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(drawer.isOpened());
		gallery.findViewById(R.id.album_title2).performClick();
		Intent settings = shadowOf(gallery).getNextStartedActivity();
		assertEquals(AlbumSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("gal6", settings.getStringExtra("tagAlbumCode"));
	}

	@Test
	public void thumbnailsShowTheAlbumAndOpenTheGalleryOnTheTappedOne() throws Exception {
		album("thumb1", "Thumbs");
		// One own photo and one friend's photo; the friend's has the larger time value (2000000
		// against 1000000).
		jpeg(new File(Utils.getAlbumFolder("thumb1"), "thumb1_a.jpg"), 1000000L);
		jpeg(new File(Utils.getAlbumFriendsPhotosFolder("thumb1"), "thumb1_b.jpg"), 2000000L);
		ThumbnailGalleryActivity thumbs = Robolectric.buildActivity(ThumbnailGalleryActivity.class,
				new Intent(DrabeZoApp.ctx, ThumbnailGalleryActivity.class).putExtra("tagAlbumCode", "thumb1")).setup().get();
		GridView grid = (GridView) thumbs.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());

		// Taps position 1; the gallery intent this starts is then opened to see which photo it
		// shows.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(thumbs).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id._viewPager);
		String shown = ((GalleryPagerAdapter) pager.getAdapter()).getFileName(pager.getCurrentItem());
		String[] thumbnails = ReflectionHelpers.getField(thumbs, "imageUrls");
		assertEquals(thumbnails[1], "file://" + shown);
	}

	@Test
	public void deleteIsOfferedForOwnPhotosOnlyLikeForUploadedOnesAndCancelKeepsThePhoto() throws Exception {
		String[] ids = albumWithUploadedPhotos("gal7");
		// The friend's photo has time 3000000, newer than both own photos, and ends up on page 0
		// ahead of ids[0] and ids[1].
		jpeg(new File(Utils.getAlbumFriendsPhotosFolder("gal7"), "gal7_friend.jpg"), 3000000L);
		GalleryActivity gallery = openGallery("gal7", 0);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id._viewPager);
		// On the friend's photo, delete is GONE and like is INVISIBLE; page 1, the user's own
		// uploaded ids[0], shows both.
		assertEquals(View.GONE, gallery.findViewById(R.id.delete_photo).getVisibility());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.like_toggle_button).getVisibility());

		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.delete_photo).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.like_toggle_button).getVisibility());
		gallery.findViewById(R.id.delete_photo).performClick();
		// The negative button keeps everything: three pages, the ids[0] file and its DB row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(new File(Utils.getAlbumFolder("gal7"), ids[0] + ".jpg").isFile());
		assertNotNull(PhotoService.getPhotoByUniqueIdFromLocalDB(ids[0]));
	}

	static void shareDialogItem(GalleryActivity gallery, int item) {
		gallery.findViewById(R.id.invite_button).performClick();
		// The invite button opens the share dialog, and the given item index is clicked on the
		// latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks Ann in the contact picker and one of her ways (0: email, 1: SMS), and lets it finish. */
	static void pickContact(GalleryActivity gallery, int way) throws Exception {
		shareDialogItem(gallery, 0);
		ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		// The picker result is fed back as RESULT_OK with contact 7's URI, which Contacts below
		// answers with Ann's email and phone; the dialog of her ways then comes up.
		shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
		// settle lets the chosen way's work finish, such as the invitation call to the server.
		settle();
	}

	/** The device's contacts: Ann (contact 7) with one email address and one phone number. */
	public static class Contacts extends ScreenJobsTestBase.DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1});
			// Only data queries whose first argument is "7" get rows; any other query gets an
			// empty cursor with the same three columns.
			if (uri.equals(ContactsContract.Data.CONTENT_URI) && "7".equals(args[0])) {
				cursor.addRow(new Object[] {7, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann@mail.example"});
				cursor.addRow(new Object[] {7, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550100"});
			}
			return cursor;
		}
	}
}
