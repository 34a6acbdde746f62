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
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.activities.InviteActivity;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
			File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + code + i + ".jpg"), 2000000L - i * 1000000L);
			PhotoService.addPhotoToDrabeZo(DrabeZoApp.ctx, shot.getPath(), code, false);
		}
		for (Photo photo : PhotoService.getPhotosByAlbumCode(code)) {
			PhotoService.uploadPhoto(photo, false);
			photo.setPhotoSynced(true).save();
			ids[photo.getCreatedOn() == 2000000L ? 0 : 1] = photo.getPhotoId();
		}
		new DefaultHttpClient().execute(new HttpGet("http://127.0.0.1:" + server.port() + "/photo/like?add=1&user_id=friend1&photo_id=" + ids[1]));
		return ids;
	}

	static GalleryActivity openGallery(String code, int position) throws Exception {
		Utils.setGalleryRefreshNeeded(true);
		Intent intent = new Intent(DrabeZoApp.ctx, GalleryActivity.class).putExtra("tagAlbumCode", code)
				.putExtra("requested_viewpager_position", position);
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
		return null;
	}

	@Test
	public void galleryPagesThePhotosAndLikesAndUnlikesOnTheServer() throws Exception {
		String[] ids = albumWithUploadedPhotos("gal1");
		GalleryActivity gallery = openGallery("gal1", 0);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id._viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		gallery.findViewById(R.id.like_toggle_button).performClick();
		waitFor(() -> onServer("gal1", ids[0]).likes.contains(UserService.getUserId()));
		assertEquals("Liked!", ShadowToast.getTextOfLatestToast());
		gallery.findViewById(R.id.like_toggle_button).performClick();
		waitFor(() -> onServer("gal1", ids[0]).likes.isEmpty());
		assertTrue(onServer("gal1", ids[1]).likes.size() == 1);

		pager.setCurrentItem(1);
		assertEquals("1 Likes", ((TextView) gallery.findViewById(R.id.like_counter)).getText().toString());
	}
}
