/*
 * Shows one of the prebuilt collages from Collages.all() as a set of ImageViews, each placed by
 * its tile's target rectangle, and lets the user fill tiles from an image picker or from an album,
 * then save, share or set the rendered result as wallpaper. selectedCollage indexes the shared
 * list, collage holds the current entry, and redrawCollage rebuilds every view from
 * collage.tileList after any change. Each tile's imageUri lives in the shared collage objects, so
 * chosen images survive switching between collages until back is pressed. Exports read the drawing
 * cache of collageViewWithCaption, which onCreate enables and every redraw discards.
 */
package com.drabezo.mobileapp.collage;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CollageActivity extends ActionBarActivity {
	private RelativeLayout collageView;

	private Album album;
	private ImageLoader imageLoader;

	private View collageViewWithCaption;

	/**
	 * Index into Collages.all(); the next and previous buttons wrap it in both directions.
	 */
	private int selectedCollage = 0;

	/**
	 * The same object held by Collages.all(), so writing a tile's imageUri here also changes the
	 * shared collage.
	 */
	private Collage collage;

	
	/**
	 * Created as a field with this activity; the lifecycle methods below forward create, start,
	 * stop and destroy to it.
	 */
	protected Tracker trk = TrackerFactory.createTracker(this);
	public Tracker getTracker() {
		return trk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheOnDisc(true)
								.build())
				.discCache(
						new UnlimitedDiscCache(StorageUtils
								.getCacheDirectory(this))).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// The collage and the drawing-cache flag must both be set before the first redrawCollage,
		// which iterates collage.tileList.
		collage = Collages.all().get(selectedCollage);
		setContentView(R.layout.collage_activity);
		collageView = (RelativeLayout) findViewById(R.id.collage_image_holder);
		collageViewWithCaption = findViewById(R.id.collage_image_with_caption);
		collageViewWithCaption.setDrawingCacheEnabled(true);
		redrawCollage();

		ImageButton nextCollage = (ImageButton) findViewById(R.id.next_collage);
		ImageButton previousCollage = (ImageButton) findViewById(R.id.previous_collage);

		nextCollage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCollage++;

				// Wraps past the end, e.g. with 5 collages, index 4 plus one becomes 5 and resets
				// to 0.
				if (selectedCollage == Collages.all().size()) {
					selectedCollage = 0;
				}

				changeCollage();
			}
		});

		previousCollage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCollage--;

				// Wraps before the start, e.g. 0 minus one becomes -1 and jumps to the last index,
				// size minus 1.
				if (selectedCollage == -1) {
					selectedCollage = Collages.all().size() - 1;
				}

				changeCollage();
			}
		});

		Utils.setFontAwesome((TextView) findViewById(R.id.auto_collage_wand));
		Utils.setFontAwesome((TextView) findViewById(R.id.set_as_wallpaper));
		Utils.setFontAwesome((TextView) findViewById(R.id.save_gallry));
		Utils.setFontAwesome((TextView) findViewById(R.id.share_button));

		// The album code comes from the "tagAlbumCode" intent extra and the lookup may give null,
		// which onPostCreate treats as zero photos.
		album = AlbumService.getAlbumByCodeFromLocalDB(this, getIntent()
				.getStringExtra("tagAlbumCode"));

		trk.create();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		int photoCount = 0;
		if (album != null)
			photoCount = album.getPhotoCount(this);

		Intent i = getIntent();
		if (i != null) {
			String op = "";
			if (i.hasExtra("gallery_only")) {
				op = "gallery_only";
			}

			// Since && binds tighter than ||, the wand is hidden and the tap hint shown when the
			// "gallery_only" extra is present or the album has no photos; op is never null here.
			if (op != null && op.length() > 0 || photoCount == 0) {
				findViewById(R.id.auto_collage_wand).setVisibility(View.GONE);
				findViewById(R.id.click_tile_txt).setVisibility(View.VISIBLE);
			}
		} else {
			if (photoCount == 0) {
				findViewById(R.id.auto_collage_wand).setVisibility(View.GONE);
				findViewById(R.id.click_tile_txt).setVisibility(View.VISIBLE);
			}
		}
	}

	private String getCollagePath() {
		// Compresses the current rendered view to JPEG at quality 87 and overwrites one fixed file
		// at the external storage root; the path is returned even when writing failed, because the
		// IOException is only printed.
		Bitmap bmpToShare = collageViewWithCaption.getDrawingCache();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmpToShare.compress(Bitmap.CompressFormat.JPEG, 87, bytes);
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "drabezo_temporary_file.jpg");

		FileOutputStream fo = null;
		try {
			// The inner finally closes the stream after a write error, and the outer catch covers
			// errors from both writing and closing.
			try {
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
			} finally {
				if (fo != null) {
					fo.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}

	private void galleryAddPic() {
		// Writes the same JPEG bytes to two files named by the current time to the second, one
		// under DCIM/Camera/collages and one under Pictures; two saves in the same second reuse
		// both names and the second overwrites the first.
		Bitmap collageBitmap = collageViewWithCaption.getDrawingCache();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		collageBitmap.compress(Bitmap.CompressFormat.JPEG, 87, bytes);

		// get time for filename
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String timeStr = sdf.format(c.getTime());
		// save it in camera folder
		File dcimFolder = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// make new folder
		File collagesFolder = new File(dcimFolder, "Camera" + File.separator
				+ "collages");
		collagesFolder.mkdirs();
		// Save it in pictures folder
		File pictures = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// make a new file
		File collagesFile = new File(collagesFolder, timeStr + ".jpg");
		File picturesFile = new File(pictures, timeStr + ".jpg");

		FileOutputStream fo = null;
		FileOutputStream fo2 = null;
		try {
			try {
				collagesFile.createNewFile();
				picturesFile.createNewFile();
				fo = new FileOutputStream(collagesFile);
				fo2 = new FileOutputStream(picturesFile);
				fo.write(bytes.toByteArray());
				fo2.write(bytes.toByteArray());
			} finally {
				if (fo != null) {
					fo.close();
				}
				if (fo2 != null) {
					fo2.close();
				}
			}
			// The media scanner adds both files to the device's gallery.
			MediaScannerConnection.scanFile(this, new String[] { collagesFile.getPath(), picturesFile.getPath() }, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Shown whether or not the files were written.
		Utils.toastCenter(this, "Collage saved in gallery");
	}

	void changeCollage() {
		TextView indicator = (TextView) this
				.findViewById(R.id.collage_indicator);
		// Shown one-based, so index 0 displays "1".
		indicator.setText("" + (selectedCollage + 1));

		collage = Collages.all().get(selectedCollage);
		redrawCollage();
	}

	private void redrawCollage() {

		// Dropping the cache makes the next getDrawingCache render the new views instead of
		// returning the old bitmap.
		collageViewWithCaption.destroyDrawingCache();
		collageView.removeAllViews();

		// Each tile becomes an ImageView of the rectangle's width and height, placed in the
		// RelativeLayout by left and top margins.
		for (final Tile tile : collage.tileList) {
			ImageView imageView = new ImageView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					tile.targetRect.width(), tile.targetRect.height());
			params.setMargins(tile.targetRect.left, tile.targetRect.top, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Tiles with no chosen image show the no_image placeholder.
			if (tile.imageUri == null) {
				imageView.setImageDrawable(DrabeZoApp.ctx.getResources()
						.getDrawable(R.drawable.no_image));
			} else {
				String imagePath = getRealPathFromURI(tile.imageUri);
				int orientation = 0;
				if (imagePath != null) {
					orientation = PhotoService
							.getCameraPhotoOrientation(imagePath);
				}

				// A nonzero orientation from PhotoService sends the file through PhotoService's
				// decode on this thread; otherwise ImageLoader loads it asynchronously.
				if (orientation != 0) {
					try {
						imageView
								.setImageDrawable(PhotoService
										.decodeFileBitmapEfficiently(new File(
												imagePath), this, -1, -1, true));
					} catch (IllegalStateException ex) {
						Log.e("drabezo.trace", ex.getMessage());
					} catch (IOException ex) {
						Log.e("drabezo.trace", ex.getMessage());
					}
				} else {
					if (imagePath != null && imagePath.indexOf("://") == -1) {
						imagePath = "file://" + imagePath;
					}

					imageLoader.displayImage(imagePath, imageView);
				}
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					// The request code is the tile's index, which onActivityResult uses to pick
					// the tile that receives the chosen image.
					startActivityForResult(intent,
							collage.tileList.indexOf(tile));
				}
			});

			collageView.addView(imageView);
		}
	}

	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		// Without a cursor the uri itself is used as a file uri
		String s = null;
		if (cursor == null) {
			if (!contentUri.toString().startsWith("file")) {
				s = "file://" + contentUri.toString();
			} else {
				s = contentUri.toString();
			}
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		}

		return s;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (resultIntent != null && resultIntent.getData() != null) {
			Uri uri = resultIntent.getData();
			if (uri != null) {
				// A request code past the last index falls back to the last tile, e.g. with 4
				// tiles, code 7 updates tile 3.
				if (requestCode <= collage.tileList.size() - 1)
					collage.tileList.get(requestCode).imageUri = uri;
				else
					collage.tileList.get(collage.tileList.size() - 1).imageUri = uri;
			}

			// Only redraws when the picker returned data, so a cancelled pick leaves the views
			// untouched.
			redrawCollage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void clickListener(View view) {

		// Every button click is reported under the view's resource entry name, such as
		// "share_button".
		trk.post(getResources().getResourceEntryName(view.getId()), this);
		if (view.getId() == R.id.auto_collage_wand) {
			populateTileWithImages();
			redrawCollage();
		} else if (view.getId() == R.id.save_gallry) {
			galleryAddPic();
		} else if (view.getId() == R.id.share_button) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			// The share target gets the fixed temporary file, rewritten from the current view on
			// each share.
			share.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + getCollagePath()));

			startActivity(Intent.createChooser(share, "Share Image"));
		} else if (view.getId() == R.id.set_as_wallpaper) {
			new AlertDialog.Builder(this)
					.setTitle("Set as wallpaper")
					.setMessage("Do you really want to set as wallpaper?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The temporary file is written only when the user confirms,
									// so the wallpaper matches the collage shown at that moment.
									setWallpaper(getCollagePath());
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
		}

	}

	private void setWallpaper(String path) {
		try {
			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(this);

			Bitmap img = BitmapFactory.decodeFile(path);
			if (img == null) {
				Utils.toastCenter(this, "Could not get collage");
				return;
			}

			DisplayMetrics met = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(met);
			int w = met.widthPixels;
			int h = met.heightPixels;

			// Only when the screen is larger on both axes is the image centered on a transparent
			// full-screen canvas, e.g. screen 1080x1920 and image 800x1200 give padding 140 and
			// 360; otherwise the bitmap is set unchanged.
			if (w > img.getWidth() && h > img.getHeight()) {
				int wPad = Math.max(0, w - img.getWidth()) / 2;
				int hPad = Math.max(0, h - img.getHeight()) / 2;
				Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				// Copies the image row by row with a stride of its own width into the canvas at
				// the padding offset.
				int[] pix = new int[img.getWidth() * img.getHeight()];
				img.getPixels(pix, 0, img.getWidth(), 0, 0, img.getWidth(),
						img.getHeight());
				bg.setPixels(pix, 0, img.getWidth(), wPad, hPad,
						img.getWidth(), img.getHeight());
				myWallpaperManager.setBitmap(bg);
			} else {
				myWallpaperManager.setBitmap(img);
			}
		} catch (IOException e) {
			Log.e("drabezo.trace", "failed to set wallpaper");
			return;
		}
		Utils.toastCenter(this, "wallpaeper was set!");

	}

	private void populateTileWithImages() {
		// Fills the current collage's tiles from the album's photo paths.
		String[] albumPhotos = album.getPhotoPaths();
		findBestImageForTile(collage.tileList, albumPhotos);
	}

	private void findBestImageForTile(List<Tile> tileList, String[] photoArray) {
		// TODO: calculate best image for given tile
		if (photoArray != null && photoArray.length != 0) {
			int currentPhotoIdx = 0;

			// If the last tile already holds a photo whose string matches a path exactly, filling
			// restarts from that photo, so repeated presses rotate through the album, e.g. 5
			// photos and 3 tiles give 0,1,2, then 2,3,4, then 4,0,1.
			if (tileList.get(tileList.size() - 1).imageUri != null) {
				String uriStr = tileList.get(tileList.size() - 1).imageUri
						.toString();
				for (int i = 0; i < photoArray.length; i++) {
					if (photoArray[i].equals(uriStr)) {
						currentPhotoIdx = i;
						break;
					}
				}
			}

			for (int i = 0; i < tileList.size(); i++) {
				// Indices wrap modulo the photo count, so albums with fewer photos than tiles
				// repeat photos; the uris are bare paths with no scheme.
				tileList.get(i).imageUri = Uri
						.parse((new File(photoArray[(i + currentPhotoIdx)
								% photoArray.length])).toString());
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// clear the chosen images of every collage
		for (Collage c : Collages.all()) {
			// Clears the chosen images of every shared collage, so the activity opens with empty
			// tiles next time.
			Iterator<Tile> tiles = c.tileList.iterator();
			while (tiles.hasNext())
				tiles.next().imageUri = null;
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        trk.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        trk.stop();
    }

    @Override
    protected void onDestroy() {
        // The tracker is torn down before the activity's own destroy runs.
        trk.destroy();
        super.onDestroy();
    }
}
