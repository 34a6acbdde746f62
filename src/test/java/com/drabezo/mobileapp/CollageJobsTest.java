/*
 * Tests the collage screen, built on an album whose three photos differ only in width, so a tile's
 * drawable width shows which image it holds. openCollage writes the photos with PhotoJobsTest.jpeg
 * and opens CollageActivity on the album code. waitForWidth polls through waitFor, because tiles
 * load their images in the background. The tests cycle through the layouts, fill the tiles with
 * the wand and an image picked from outside, then check the saved file, the share intent and the
 * wallpaper.
 */
package com.drabezo.mobileapp;

import static com.drabezo.mobileapp.PhotoJobsTest.album;
import static com.drabezo.mobileapp.PhotoJobsTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabezo.mobileapp.collage.CollageActivity;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The collage screen: its layouts, filling its tiles, and what it makes of them.
 */
public class CollageJobsTest extends AppTestBase {

	/** An album with photos 10, 12 and 14 pixels wide, oldest first; opens its collage. */
	static CollageActivity openCollage(String code) throws Exception {
		album(code, "Collage album");
		for (int i = 0; i < 3; i++) {
			// For i = 0, 1, 2 the widths are 10, 12 and 14 at height 9; the second argument,
			// 1000000, 2000000 and 3000000, rises with i and gives the oldest-first order.
			jpeg(new File(Utils.getAlbumFolder(code), code + "_" + i + ".jpg"), 1000000L * (i + 1), 10 + 2 * i, 9);
		}
		Intent intent = new Intent(DrabeZoApp.ctx, CollageActivity.class).putExtra("tagAlbumCode", code);
		return Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
	}

	static ImageView tile(CollageActivity collage, int i) {
		// Tiles are the holder's children by index, so the index follows the current layout's tile
		// order.
		return (ImageView) ((ViewGroup) collage.findViewById(R.id.collage_image_holder)).getChildAt(i);
	}

	static void waitForWidth(ImageView tile, int width) throws Exception {
		waitFor(() -> tile.getDrawable() != null && tile.getDrawable().getIntrinsicWidth() == width);
	}

	@Test
	public void nextAndPreviousCycleTheLayoutsAndTheIndicatorFollows() throws Exception {
		CollageActivity collage = openCollage("col1");
		TextView indicator = (TextView) collage.findViewById(R.id.collage_indicator);
		ViewGroup tiles = (ViewGroup) collage.findViewById(R.id.collage_image_holder);
		// The first layout's tile count is kept, so returning to layout 1 can be checked by its
		// tiles as well as by the indicator.
		int firstTiles = tiles.getChildCount();

		collage.findViewById(R.id.next_collage).performClick();
		assertEquals("2", indicator.getText().toString());
		collage.findViewById(R.id.previous_collage).performClick();
		assertEquals("1", indicator.getText().toString());
		assertEquals(firstTiles, tiles.getChildCount());
		// Going back from layout 1 wraps to the last layout, whose number is above 2; going
		// forward from there wraps to 1.
		collage.findViewById(R.id.previous_collage).performClick();
		String last = indicator.getText().toString();
		assertTrue(Integer.parseInt(last) > 2);
		collage.findViewById(R.id.next_collage).performClick();
		assertEquals("1", indicator.getText().toString());
	}

	@Test
	public void theWandFillsTheTilesFromTheAlbumAndATileTakesAPickedImage() throws Exception {
		CollageActivity collage = openCollage("col2");

		collage.findViewById(R.id.auto_collage_wand).performClick();
		// The wand fills the tiles oldest first: tile 0 gets the 10-wide photo and tile 1 the
		// 12-wide one.
		waitForWidth(tile(collage, 0), 10);
		waitForWidth(tile(collage, 1), 12);

		// Picked is 20 wide, so it cannot be mistaken for any album photo.
		File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"), 5000000L, 20, 9);
		tile(collage, 1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picker result is fed back as a file URI; only tile 1 changes to 20, and tile 0 keeps
		// 10.
		shadowOf(collage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitForWidth(tile(collage, 1), 20);
		waitForWidth(tile(collage, 0), 10);
	}

	@Test
	public void theCollageIsSavedSharedAndSetAsWallpaper() throws Exception {
		CollageActivity collage = openCollage("col3");
		collage.findViewById(R.id.auto_collage_wand).performClick();
		waitForWidth(tile(collage, 0), 10);

		collage.findViewById(R.id.save_gallry).performClick();
		// Exactly one collage is written to DCIM/Camera/collages, and it must decode as an image.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/collages").listFiles();
		assertEquals(1, saved.length);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
		// A copy with the same name also goes to Pictures, and the saved path is handed to the
		// media scanner.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved[0].getName()).isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertEquals("Collage saved in gallery", ShadowToast.getTextOfLatestToast());

		collage.findViewById(R.id.share_button).performClick();
		// The started activity carries the real send intent in EXTRA_INTENT, which is how a
		// chooser is launched.
		Intent send = shadowOf(collage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(shared.getPath()));

		collage.findViewById(R.id.set_as_wallpaper).performClick();
		// The wallpaper is set only after the confirm dialog's positive button is pressed; the
		// idle lets that work finish before the wallpaper id is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WallpaperManager.getInstance(collage).getWallpaperId(WallpaperManager.FLAG_SYSTEM) > 0);
		assertEquals("wallpaeper was set!", ShadowToast.getTextOfLatestToast());
	}
}
