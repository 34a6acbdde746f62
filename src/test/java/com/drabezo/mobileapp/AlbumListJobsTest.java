/*
 * Tests the album list screen under Robolectric. listWith puts one album on the server and starts
 * the list with that album count. Each test then clicks rows, header or footer items or the
 * first-use dialog, and checks the intents picked up by nextStarted and nextStartedAction. The
 * first-use answer is stored as the default shared preference "shareAsDefault", and the stream's
 * share button reads it to decide between sending text and opening the collage. Gallery serves
 * fixed photos through a content provider, so the new-suggestions badge has known input.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.JoinAlbumActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.collage.CollageActivity;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The album list: the first-use question, the album rows and the header and footer buttons.
 */
public class AlbumListJobsTest extends ScreenJobsTestBase {

	private static AlbumListActivity listWith(String albumCode) throws Exception {
		albumOnServer(albumCode);
		return startAlbumList(new Intent(Intent.ACTION_MAIN), 1).get();
	}

	private static void answerUsageQuestion(int item) {
		// The usage question is found by its text, and clicking an item must close it.
		AlertDialog usage = (AlertDialog) shownDialogWith(Utils.i18n(R.string.drabezo_usage_dialog));
		shadowOf(usage).clickOnItem(item);
		assertFalse(usage.isShowing());
	}

	@Test
	public void choosingSharingMakesTheStreamShareButtonShare() throws Exception {
		AlbumListActivity list = listWith("share_default");
		answerUsageQuestion(1);
		// The default passed to getBoolean is false, so this check passes only if true was
		// actually written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("shareAsDefault", false));

		PhotoStreamListActivity stream = openFromList(list, "share_default");
		stream.findViewById(R.id.photo_stream_share_button).performClick();

		Intent share = nextStartedAction(Intent.ACTION_SEND);
		String shortLink = SharedPrefs.getString(Utils.getAlbumUri(stream, "share_default"));	// the stream shortened the album's link
		// The share text must end with ": " followed by the stored short link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + shortLink));
	}

	@Test
	public void choosingCollageMakesTheStreamShareButtonOpenTheCollage() throws Exception {
		AlbumListActivity list = listWith("collage_default");
		answerUsageQuestion(0);
		// The default here is true, so the check fails unless the collage answer actually wrote
		// false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("shareAsDefault", true));

		PhotoStreamListActivity stream = openFromList(list, "collage_default");
		stream.findViewById(R.id.photo_stream_share_button).performClick();

		assertEquals("collage_default", nextStarted(CollageActivity.class).getStringExtra("tagAlbumCode"));
	}

	@Test
	public void tapOpensTheAlbumAndLongPressOpensItWithTheCamera() throws Exception {
		AlbumListActivity list = listWith("tap_me");

		albumRow(list, "tap_me").performClick();
		Intent open = nextStarted(PhotoStreamListActivity.class);
		assertEquals("tap_me", open.getStringExtra("tagAlbumCode"));
		// A plain tap starts the stream with no action; a long press adds "action_auto_camera".
		assertEquals(null, open.getAction());

		albumRow(list, "tap_me").performLongClick();
		open = nextStarted(PhotoStreamListActivity.class);
		assertEquals("tap_me", open.getStringExtra("tagAlbumCode"));
		assertEquals("action_auto_camera", open.getAction());
	}

	@Test
	public void albumCollageCardAndEditButton() throws Exception {
		albumOnServer("card_other");
		albumOnServer("card_album");
		// Two albums are needed so that a row view can be reused for the other album.
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 2).get();
		View row = albumRow(list, "card_album");

		row.findViewById(R.id.info_card).performClick();
		assertEquals("card_album", nextStarted(CollageActivity.class).getStringExtra("tagAlbumCode"));
		row.findViewById(R.id.edit_album_invisi_button).performClick();
		assertEquals("card_album", nextStarted(AlbumSettingsActivity.class).getStringExtra("tagAlbumCode"));

		// a row scrolled out of sight and reused for the other album opens that album's collage
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list.getListView()), list.getListView());
		// Passing row 0's view as convertView makes getView rebind it to position 1. The click
		// must follow the code now displayed, not the one the view was first bound to.
		reused.findViewById(R.id.info_card).performClick();
		String shown = ((TextView) reused.findViewById(R.id.album_code)).getText().toString();
		assertEquals(shown, nextStarted(CollageActivity.class).getStringExtra("tagAlbumCode"));
	}

	@Test
	public void longPressOnSettingsTogglesDeveloperMode() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();

		list.findViewById(R.id.app_settings_button).performLongClick();
		assertTrue(Config.isDevMode());
		// Each long press flips the mode, so a second press turns it back off.
		list.findViewById(R.id.app_settings_button).performLongClick();
		assertFalse(Config.isDevMode());
	}

	@Test
	public void longPressOnAddAlbumOpensJoinAlbum() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();

		list.findViewById(R.id.add_album_button).performLongClick();
		assertTrue(nextStarted(JoinAlbumActivity.class) != null);
	}

	@Test
	public void collageButtonOpensTheCollageForTheGalleryOnly() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();

		list.findViewById(R.id.add_collage_button).performClick();
		assertTrue(nextStarted(CollageActivity.class).getBooleanExtra("gallery_only", false));
	}

	@Test
	public void feedbackAndTellAFriendStartTheirIntents() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();
		View root = list.getWindow().getDecorView();

		// The footer items are found by their localized text among the window's views.
		findText(root, Utils.i18n(R.string.love_feedback)).performClick();
		// Feedback is wrapped in a chooser; the inner intent is a SENDTO with a mailto address.
		Intent feedback = nextStartedAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals("mailto", feedback.getData().getScheme());

		findText(root, Utils.i18n(R.string.tell_a_friend)).performClick();
		Intent tell = nextStartedAction(Intent.ACTION_SEND);
		assertEquals(Utils.i18n(R.string.tell_a_friend_body), tell.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void faceShareBannerOnTheStreamWhenSharingIsTheDefault() throws Exception {
		AlbumListActivity list = listWith("face_album");
		answerUsageQuestion(1);
		// One photo is imported so the stream has something to scan for faces.
		// afterQueuedBackgroundWork waits for that scan to end.
		PhotoService.importPhotos(list, Arrays.asList(photoFile("faces.jpg").getPath()), "face_album", false);

		PhotoStreamListActivity stream = openFromList(list, "face_album");
		afterQueuedBackgroundWork();
		// the host's FaceDetector finds no face in the photo: nothing is cropped, the banner stays hidden
		assertEquals(View.GONE, stream.findViewById(R.id.share_with_me_banner_master_view).getVisibility());
		// No crop file with the album's prefix may be written to the external cache.
		assertEquals(0, Utils.getExtCacheDir().list((dir, name) -> name.startsWith("SHARE_FACE_face_album_")).length);

		// a face cropped on an earlier run (as on a device) is shown, and tapping it shares the album
		Utils.writeBmpFile(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), new File(Utils.getExtCacheDir(), "SHARE_FACE_face_album_1"));
		stream = openFromList(list, "face_album");
		afterQueuedBackgroundWork();
		assertEquals(View.VISIBLE, stream.findViewById(R.id.share_with_me_banner_master_view).getVisibility());
		stream.findViewById(R.id.banner_share_with_me_image).performClick();
		// Tapping the face shares text that starts with the album's share body.
		assertTrue(nextStartedAction(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).startsWith(AlbumService.getShareSmsBody(stream)));
	}

	@Test
	public void theScreensEventsReachAnalytics() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();
		list.findViewById(R.id.add_collage_button).performClick();

		List<String> events = new ArrayList<String>();
		// Keeps the action of every recorded hit whose category is "AlbumListActivity"; both the
		// resume and the button click must be among them.
		for (Map<String, String> hit : com.google.android.gms.analytics.Tracker.sentHits) {
			if ("AlbumListActivity".equals(hit.get("category"))) {
				events.add(hit.get("action"));
			}
		}
		assertTrue(events.toString(), events.containsAll(Arrays.asList("Resume", "add_collage_button")));
	}

	/** The device's gallery: four camera photos a minute apart, and one five hours before them. */
	public static class Gallery extends DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has only the columns the caller asked for, filled by column name; any
			// other column gets null.
			MatrixCursor c = new MatrixCursor(projection);
			long now = System.currentTimeMillis();
			// Rows go from id 5 down to 1. Ids 5, 4, 3 and 2 are taken at now, now−1 min, now−2
			// min and now−3 min, and id 1 at now − 18,000,000 ms, five hours earlier.
			for (int id = 5; id >= 1; id--) {
				long taken = id > 1 ? now - (5 - id) * 60000L : now - 5 * 3600000L;
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					row[i] = col.equals(MediaStore.Images.Media._ID) ? (Object) id
							: col.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/Camera/" + id + ".jpg"
							: col.equals(MediaStore.Images.Media.DATE_TAKEN) ? (Object) taken
							: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : null;
				}
				c.addRow(row);
			}
			return c;
		}
	}

	@Test
	public void newSuggestionsBadgeCountsTheGallerysNewEvents() throws Exception {
		// Registers Gallery under the MediaStore images authority, so the app's gallery queries
		// are answered by it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();

		TextView badge = (TextView) list.findViewById(R.id.indicator_new_suggested_albums);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge reads "1": the four close photos count as one new event, and the lone older
		// photo adds none.
		assertEquals("1", badge.getText().toString());
	}
}
