/*
 * Offers to import the photos taken since the last import into an album, showing them in a grid
 * with a title field and Save, Discard and don't-ask controls. onResume loads the target album
 * from the code stored in AutoImportUtils, or builds a new Album observed by the repository and
 * the syncer. It registers this activity as an observer, and it finishes at once if no last import
 * time is stored. onSave sets the title, then either creates the album under a random code through
 * NewAlbumTask or notifies the existing album's observers, and opens the album. When an album
 * notifies with an argument other than this activity, update records the album code and the
 * imported file names.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.drabezo.mobileapp.AutoImportUtils;
import com.drabezo.mobileapp.NewAlbumTask;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AutoImportActivity extends DrabeZoActivity implements View.OnClickListener, Observer {
	/**
	 * Reloaded on every onResume; onSave and update both work on this instance.
	 */
	private Album album;

	AlbumRepository repo = new AlbumRepository();

	DisplayImageOptions imageLoaderOptions;
	protected ImageLoader imageLoader = null;
	private List<String> fileNamesToImport;
	/**
	 * Import mark in seconds, taken when the photo list is read and handed on by onDiscard and
	 * onImport.
	 */
	private long lastImportTimeSec = 0;
	String[] imageUris;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_import);

		validateRegistration();

		// Reset the notification dismiss counter.
		SharedPrefs.putInt(SharedPrefs.NOTIFICATION_DISMISS_COUNTER, 0);

		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_discard).setOnClickListener(this);
		findViewById(R.id.event_select_button).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.import_screen_title);
		title.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Thin.ttf"));
		Button photosButton = (Button) findViewById(R.id.button_photos);
		photosButton.setOnClickListener(this);
		// Shows a stub while loading and the big logo for an empty URI, caches in memory and on
		// disc, and decodes as RGB_565 at 2 bytes per pixel.
		imageLoaderOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.album_header_stub_image).showImageForEmptyUri(R.drawable.big_logo).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The memory cache limit is 2*1024*1024*4 = 8,388,608 bytes and the disc cache is
			// unlimited; if the loader is already initialised, its running tasks are stopped
			// instead.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024 * 4)).discCache(new UnlimitedDiscCache(Utils.getExtCacheDir())).build();
			imageLoader.init(config);
		} else {
			imageLoader.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		String albumCode = AutoImportUtils.getAlbumCode();
		album = repo.getByCode(albumCode);
		if (album == null) {
			album = new Album();
			// Only a newly built album gets the repository and syncer as observers, so a later
			// notification can store and sync it.
			album.addObserver(repo);
			album.addObserver(DrabeZoSync.getSyncer(getApplicationContext()));
		} else {
			EditText albumTitleEditText = (EditText) findViewById(R.id.album_title);
			albumTitleEditText.setText(album.getTitle());
		}
		album.addObserver(this);

		findViewById(R.id.button_save).setEnabled(true);

		long lastImportTime = AutoImportUtils.getLastImportTime();
		// A last import time below 1, such as 0, closes the screen without listing any photos.
		if (lastImportTime < 1) {
			finish();
		} else {
			fileNamesToImport = AutoImportUtils.getLatestImages(lastImportTime);
			// Milliseconds divided by 1000 with truncation, e.g. 5,999 ms gives 5 s.
			lastImportTimeSec = System.currentTimeMillis() / 1000;
			imageUris = toUri(fileNamesToImport);
			GridView gridView = (GridView) findViewById(R.id.import_suggest_grid);
			gridView.setAdapter(new ImageAdapter());
			// Image loading pauses only while the grid flings, not during a slow scroll.
			gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_save) {
			onSave(v);
		} else if (v.getId() == R.id.button_discard) {
			onDiscard(v);
		} else if (v.getId() == R.id.button_photos) {
			onThumbnailGallery();
		} else if (v.getId() == R.id.event_select_button) {
			onSelectAlbum();
		}
	}

	private void onSelectAlbum() {
		Intent i = new Intent(this, AlbumListActivity.class);
		i.setAction("auto_import");
		i.setType("image/*");
		startActivity(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void onDiscard(View v) {
		trk.post("Discard", this);
		// The don't-ask checkbox state is passed to onDiscard together with the import mark.
		boolean dontAsk = ((CheckBox) findViewById(R.id.dont_ask_today)).isChecked();
		AutoImportUtils.onDiscard(lastImportTimeSec, dontAsk);
		finish();
	}

	private void onSave(View v) {
		String albumTitle = ((EditText) findViewById(R.id.album_title)).getText().toString();
		// Save is disabled at once so a second tap can't start a second save; onResume enables it
		// again.
		v.setEnabled(false);
		boolean dontAsk = ((CheckBox) findViewById(R.id.dont_ask_today)).isChecked();

		Map<String,String> eventParams = new HashMap<String, String>();
		eventParams.put("dontAsk", Boolean.toString(dontAsk));
		trk.post("Save", getClass().getSimpleName(), eventParams);

		String albumCode = AutoImportUtils.getAlbumCode();
		// With don't-ask checked, saving becomes the remembered mode.
		if (dontAsk) {
			AutoImportUtils.setMode(AutoImportUtils.MODE_SAVE);
			AutoImportUtils.onDontAsk(AutoImportUtils.MODE_SAVE);
		}

		// The title changes only for a non-blank entry that differs after trimming, e.g. " Trip "
		// against a stored "Trip" is no change.
		if (albumTitle != null && !albumTitle.trim().equals("") && (album.getTitle() == null || !albumTitle.trim().equals(album.getTitle().trim()))) {
			album.setTitle(albumTitle.trim());
		}
		// With no stored code, a random code is assigned and NewAlbumTask creates the album.
		// Otherwise the existing album's observers are notified; it is marked updated first, as
		// an album read unchanged from the local DB would notify nobody.
		if (albumCode == null) {
			album.setAlbumCode(Utils.getRandomAlbumCode(9));
			NewAlbumTask newAlbumTask = new NewAlbumTask(false);
			newAlbumTask.execute(album);
		} else {
			album.setTimeUpdated(System.currentTimeMillis());
			album.notifyObservers();
		}
		// The gallery and album list are both flagged for refresh, then the album is opened by its
		// code, which on the new-album path is the random one.
		Utils.setGalleryRefreshNeeded(true);
		Utils.setAlbumListRefreshNeeded(true);

		Utils.openAlbum(AutoImportActivity.this, album.getAlbumCode(), null);
		finish();
	}

	@Override
	public void update(Observable o, Object caller) {
		if (caller != this) {
			Album a = (Album) o;
			String albumCode = a.getAlbumCode();
			AutoImportUtils.setAlbumCode(albumCode);
			AutoImportUtils.onImport(lastImportTimeSec, fileNamesToImport);
		}
	}

	private void onThumbnailGallery() {
		trk.post("ThumbnailGallery", this);
		Intent intent = new Intent(this, ThumbnailGalleryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_array", toUri(fileNamesToImport));
		startActivity(intent);
	}

	private static String[] toUri(List<String> fileNames) {
		String[] imageUris = new String[fileNames.size()];
		int i = 0;
		for (String fileName : fileNames) {
			imageUris[i++] = "file://" + fileName;
		}
		return imageUris;
	}

	/**
	 * Grid adapter over imageUris; the count follows the array built in onResume, getItem returns
	 * null and item ids are the positions.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUris.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses the recycled ImageView when one is given, otherwise inflates item_grid_image;
			// the loader then fills it from the URI asynchronously.
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			if (imageLoader != null) {
				imageLoader.displayImage(imageUris[position], imageView, imageLoaderOptions);
			}
			return imageView;
		}
	}
}
