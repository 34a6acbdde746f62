/*
 * Runs a photo picker over the device gallery with two views: a GridView of photos and a ListView
 * of suggested albums, switched by tabs. currentPagePhotos is the list that both the grid and its
 * adapter read. selectedItemMap holds the choice across page switches, so photos chosen on one
 * page stay chosen on another. Every change to either goes through updateSelection, which redraws
 * the check boxes, the select-all label and the import button. Import, or a single tap when the
 * multi picker is off, ends in returnPaths, which hands the paths back or forwards them to the
 * album list.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.drabezo.mobileapp.AutoImportUtils;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.ThumbnailItem;
import com.drabezo.mobileapp.model.SuggestedAlbum;
import com.drabezo.mobileapp.services.SmartImportServices;
import com.drabezo.mobileapp.services.SuggestedAlbumsService;
import com.drabezo.mobileapp.utils.AlbumMatrixLazyAdapter;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Params;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Picks photos from the device: either a suggested album (photos grouped by event or folder) or
 * single photos, with select all / unselect all over the photos shown. The chosen file paths go
 * back in "all_path". "TARGET_PAGE" picks the page it opens on: 1 for the suggested albums, 2 for
 * the photos taken since the last import, anything else for all photos.
 */
public class SmartImportActivity extends DrabeZoActivity implements View.OnClickListener {

	public static final int PAGE_SUGGESTED_ALBUMS = 1;
	public static final int PAGE_NEW_PHOTOS = 2;

	DisplayImageOptions imageLoaderOptions;
	protected ImageLoader imageLoader = null;

	private ArrayList<ThumbnailItem> galleryPhotos;
	private ArrayList<SuggestedAlbum> suggestedAlbums;
	/**
	 * The photos the grid shows: all photos, the new ones, or one suggested album's.
	 */
	private ArrayList<ThumbnailItem> currentPagePhotos;
	/**
	 * The chosen photos by origImgId, in the order they were chosen.
	 */
	private HashMap<Long, ThumbnailItem> selectedItemMap = new LinkedHashMap<Long, ThumbnailItem>();
	/**
	 * Read once in onCreate. It decides whether a tap returns at once and whether the check boxes
	 * and the select-all button are shown.
	 */
	private boolean multiImagePicker;

	private ListView suggestedAlbumsList;
	private GridView photosGrid;
	private PhotoAdapter photoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_import);

		validateRegistration();

		Intent intent = getIntent();
		if ("AutoImportActivity".equals(intent.getStringExtra("source"))) {
			// Opened from the auto-import notification: reset the notification dismiss counter.
			SharedPrefs.putInt(SharedPrefs.NOTIFICATION_DISMISS_COUNTER, 0);
		}

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory in
		// the grid.
		imageLoaderOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.album_header_stub_image).showImageForEmptyUri(R.drawable.big_logo).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The memory cache is capped at 2 * 1024 * 1024 * 4 = 8388608 bytes (8 MiB), and the
			// disc cache in the external cache folder has no size cap. ImageLoader is a singleton,
			// so this configuration is built only once per process.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024 * 4)).discCache(new UnlimitedDiscCache(Utils.getExtCacheDir())).build();
			imageLoader.init(config);
		} else {
			// Already set up by an earlier screen: stop cancels its running and scheduled display
			// tasks so they do not compete with this grid.
			imageLoader.stop();
		}

		// With the multi picker off, one tap on a photo picks just that photo.
		multiImagePicker = Config.multiImagePicker.isOn();
		// Newest first, the order calculateEvents relies on.
		galleryPhotos = SuggestedAlbumsService.getGalleryPhotos(this);
		// Until a page is chosen the grid reads the full gallery, so the adapter never sees a null
		// list.
		currentPagePhotos = galleryPhotos;

		String friendAlbumName = intent.getStringExtra("FRIEND_ALBUM_NAME");
		if (friendAlbumName != null) {
			((TextView) findViewById(R.id.smart_import_title)).setText(friendAlbumName);
		}

		findViewById(R.id.suggested_albums_tab).setOnClickListener(this);
		findViewById(R.id.all_photos_tab).setOnClickListener(this);
		findViewById(R.id.select_all_button).setOnClickListener(this);
		findViewById(R.id.import_button).setOnClickListener(this);

		photosGrid = (GridView) findViewById(R.id.photos_grid);
		photoAdapter = new PhotoAdapter();
		photosGrid.setAdapter(photoAdapter);
		// Loading goes on while the finger scrolls and pauses only during a fling (pauseOnScroll
		// false, pauseOnFling true).
		photosGrid.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes currentPagePhotos, the same list the adapter draws, so the tap
				// maps to the photo shown at that position.
				ThumbnailItem photo = currentPagePhotos.get(position);
				if (!multiImagePicker) {
					returnPaths(new String[] { photo.getSdCardPath() });
				} else {
					// A tap toggles the photo. The key is origImgId, so a photo is one entry
					// whichever page it was chosen on.
					if (selectedItemMap.containsKey(photo.getOrigImgId())) {
						selectedItemMap.remove(photo.getOrigImgId());
					} else {
						selectedItemMap.put(photo.getOrigImgId(), photo);
					}
					updateSelection();
				}
			}
		});

		suggestedAlbumsList = (ListView) findViewById(R.id.suggested_albums_list);
		if (Config.suggestedAlbums.isOn()) {
			// suggestedAlbums stays null when the feature is off, and the TARGET_PAGE check below
			// tests for that.
			suggestedAlbums = SuggestedAlbumsService.calculateEvents(galleryPhotos, this);
			// Large covers use the photo matrix row, small ones the plain album row.
			int rowLayoutId = Config.suggestedAlbumsCoverSize.isOn() ? R.layout.album_header : R.layout.album_list_item;
			suggestedAlbumsList.setAdapter(new AlbumMatrixLazyAdapter<SuggestedAlbum>(this, rowLayoutId, suggestedAlbums, imageLoader, imageLoaderOptions, true));
			suggestedAlbumsList.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
			// The adapter leaves suggested album rows without click listeners, so the list gets the
			// tap.
			suggestedAlbumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					trk.post("SuggestedAlbum", SmartImportActivity.this);
					ArrayList<ThumbnailItem> albumPhotos = suggestedAlbums.get(position).getThumbs();
					// Picking an album replaces the earlier choice with all of the album's photos,
					// shown so that some can still be left out.
					selectedItemMap.clear();
					SmartImportServices.selectAllThumbPhotos(albumPhotos, selectedItemMap);
					showPhotos(albumPhotos);
				}
			});
		} else {
			findViewById(R.id.suggested_albums_tab).setVisibility(View.GONE);
		}

		// Importing into a friend's album: the photos taken from two hours before its first photo
		// to two hours after its last (in ms, as FriendsPhotosCheckerTask offers them) are chosen.
		long friendAlbumStartTime = intent.getLongExtra("FRIEND_ALBUM_START_TIME", 0);
		long friendAlbumEndTime = intent.getLongExtra("FRIEND_ALBUM_END_TIME", 0);
		// A start time of 0, the default when the extra is missing, means there is no friend
		// album. Both bounds are exclusive: for an album from 10:00 to 12:00, a photo taken at
		// exactly 08:00 is left out and one taken at 08:00:01 is chosen.
		if (friendAlbumStartTime != 0) {
			ArrayList<ThumbnailItem> photosDuringEvent = new ArrayList<ThumbnailItem>();
			for (ThumbnailItem photo : galleryPhotos) {
				if (photo.dateTaken > (friendAlbumStartTime - 7200000) && photo.dateTaken < (friendAlbumEndTime + 7200000)) {
					photosDuringEvent.add(photo);
				}
			}
			// These photos are only chosen, not shown as a page of their own; the grid still opens
			// on the page picked below.
			SmartImportServices.selectAllThumbPhotos(photosDuringEvent, selectedItemMap);
		}

		int targetPage = intent.getIntExtra("TARGET_PAGE", 0);
		// When suggested albums are asked for while the feature is off, neither branch matches,
		// and all photos are shown.
		if (targetPage == PAGE_SUGGESTED_ALBUMS && suggestedAlbums != null) {
			showSuggestedAlbums();
		} else if (targetPage == PAGE_NEW_PHOTOS) {
			// The photos taken since the last import, all chosen, ready to be collected.
			HashSet<String> newPhotoPaths = new HashSet<String>(AutoImportUtils.getLatestImages(AutoImportUtils.getLastImportTime()));
			ArrayList<ThumbnailItem> newPhotos = new ArrayList<ThumbnailItem>();
			for (ThumbnailItem photo : galleryPhotos) {
				if (newPhotoPaths.contains(photo.getSdCardPath())) {
					newPhotos.add(photo);
				}
			}
			SmartImportServices.selectAllThumbPhotos(newPhotos, selectedItemMap);
			showPhotos(newPhotos);
		} else {
			showPhotos(galleryPhotos);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.suggested_albums_tab) {
			showSuggestedAlbums();
		} else if (v.getId() == R.id.all_photos_tab) {
			showPhotos(galleryPhotos);
		} else if (v.getId() == R.id.select_all_button) {
			onSelectAll();
		} else if (v.getId() == R.id.import_button) {
			onImport();
		}
	}

	/**
	 * Switching here keeps selectedItemMap as it is, so the import button still reflects photos
	 * chosen on the grid.
	 */
	private void showSuggestedAlbums() {
		suggestedAlbumsList.setVisibility(View.VISIBLE);
		photosGrid.setVisibility(View.GONE);
		findViewById(R.id.select_all_button).setVisibility(View.GONE);
		// The tab of the page shown is disabled.
		findViewById(R.id.suggested_albums_tab).setEnabled(false);
		findViewById(R.id.all_photos_tab).setEnabled(true);
		updateSelection();

		// The suggestions are seen now, so the album list counts only newer ones as new.
		SuggestedAlbumsService.setLastAlbumDate(suggestedAlbums);
		SuggestedAlbumsService.resetNewSuggestedAlbums();
	}

	private void showPhotos(ArrayList<ThumbnailItem> photos) {
		currentPagePhotos = photos;
		suggestedAlbumsList.setVisibility(View.GONE);
		photosGrid.setVisibility(View.VISIBLE);
		findViewById(R.id.select_all_button).setVisibility(multiImagePicker ? View.VISIBLE : View.GONE);
		findViewById(R.id.suggested_albums_tab).setEnabled(true);
		// The tab is disabled only when the grid shows galleryPhotos itself (a reference compare),
		// so it stays usable on a suggested album or on the new photos page.
		findViewById(R.id.all_photos_tab).setEnabled(photos != galleryPhotos);
		updateSelection();
	}

	/**
	 * Redraws the check marks and the buttons after the choice changed.
	 */
	private void updateSelection() {
		photoAdapter.notifyDataSetChanged();
		Button selectAllButton = (Button) findViewById(R.id.select_all_button);
		// Only the current page's photos are passed, so the label follows that page.
		if (SmartImportServices.isAllThumbsSelected(currentPagePhotos, selectedItemMap)) {
			selectAllButton.setText(R.string.smart_import_unselect_all);
		} else {
			selectAllButton.setText(R.string.smart_import_select_all);
		}
		// Nothing chosen, nothing to import.
		findViewById(R.id.import_button).setEnabled(!selectedItemMap.isEmpty());
	}

	private void onSelectAll() {
		if (SmartImportServices.isAllThumbsSelected(currentPagePhotos, selectedItemMap)) {
			// Both calls get only the current page's photos.
			SmartImportServices.unSelectAllThumbPhotos(currentPagePhotos, selectedItemMap);
		} else {
			SmartImportServices.selectAllThumbPhotos(currentPagePhotos, selectedItemMap);
		}
		updateSelection();
	}

	private void onImport() {
		// selectedItemMap is a LinkedHashMap, so the paths come out in the order the photos were
		// chosen. The array is sized to the map, so every slot is filled.
		String[] paths = new String[selectedItemMap.size()];
		int i = 0;
		for (ThumbnailItem photo : selectedItemMap.values()) {
			paths[i++] = photo.getSdCardPath();
		}
		returnPaths(paths);
	}

	/**
	 * Hands the chosen paths on in "all_path" and closes. Started from the auto-import
	 * notification there is no caller waiting for a result, so the album list is opened with them
	 * and makes a new album of them.
	 */
	private void returnPaths(String[] paths) {
		// The tracked count is the number of paths, which is 1 for a single tap.
		Params p = new Params().set("photos", Integer.toString(paths.length));
		trk.post("Import", this, p);

		if ("AutoImportActivity".equals(getIntent().getStringExtra("source"))) {
			// The photos taken so far count as imported, so the notification is not raised again
			// for them.
			AutoImportUtils.setLastImportTimeSec(-1);
			Intent intent = new Intent(this, AlbumListActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an album list already in the task, closing the
			// screens above it and passing the intent through onNewIntent, rather than stacking a
			// second album list.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("all_path", paths);
			startActivity(intent);
		} else {
			Intent data = new Intent();
			data.putExtra("all_path", paths);
			// The caller reads the paths from the result's "all_path" extra.
			setResult(RESULT_OK, data);
		}
		// Both branches close the picker.
		finish();
	}

	public class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads currentPagePhotos at call time, so after showPhotos swaps the list, the
			// notifyDataSetChanged in updateSelection makes the grid pick up the new count.
			return currentPagePhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return currentPagePhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id only holds within one page.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View photoView;
			// Recycled cells are reused. The image, check visibility and check state are all set
			// below on both paths, so nothing from the previous photo is left.
			if (convertView == null) {
				// attachToRoot is false because the grid adds the returned view itself.
				photoView = getLayoutInflater().inflate(R.layout.smart_import_photo_item, parent, false);
			} else {
				photoView = convertView;
			}

			ThumbnailItem photo = currentPagePhotos.get(position);
			// Thumbnails load asynchronously, and the stub image shows until each one arrives.
			imageLoader.displayImage(photo.getSdCardPathWithProtocol(), (ImageView) photoView.findViewById(R.id.photo_thumb), imageLoaderOptions);
			CheckBox check = (CheckBox) photoView.findViewById(R.id.photo_check);
			check.setVisibility(multiImagePicker ? View.VISIBLE : View.GONE);
			check.setChecked(selectedItemMap.containsKey(photo.getOrigImgId()));
			return photoView;
		}
	}

}
