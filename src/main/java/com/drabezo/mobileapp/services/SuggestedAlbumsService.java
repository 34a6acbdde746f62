/*
 * Builds suggested albums from the device gallery. getGalleryPhotos reads MediaStore images,
 * highest _ID first. calculateEvents groups camera photos into time-based events and other folders
 * into per-folder albums. initNewSuggestedAlbumsCheck stores how many albums are dated after the
 * saved last end date. setLastAlbumDate moves that date forward, so only newer albums count next
 * time, and resetNewSuggestedAlbums zeroes the count.
 */
package com.drabezo.mobileapp.services;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drabezo.mobileapp.ThumbnailItem;
import com.drabezo.mobileapp.model.SuggestedAlbum;
import com.drabezo.mobileapp.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestedAlbumsService {

	/**
	 * Compared with a strict >, so an event needs at least 4 photos.
	 */
	private static final int MINIMUM_PIX_PER_SUGGESTED_EVENT = 3;

	/**
	 * Runs the whole gallery query and grouping, but persists only the count.
	 */
	public static void initNewSuggestedAlbumsCheck(Context ctx) {
		ArrayList<ThumbnailItem> thumbnailItemList = getGalleryPhotos(ctx);
		ArrayList<SuggestedAlbum> suggestedAlbums = SuggestedAlbumsService.calculateEvents(thumbnailItemList,ctx);
		long newSuggestedAlbumsNumber = SuggestedAlbumsService.getNumberOfAlbumsAfterDate(suggestedAlbums);
		SharedPrefs.putLong(SharedPrefs.SuggestedAlbums.NEW_SUGGESTED_ALBUM_NUMBER, newSuggestedAlbumsNumber);
	}

	private static long getNumberOfAlbumsAfterDate(ArrayList<SuggestedAlbum> suggestedAlbums) {
		long newAlbumsNumber = 0;
		long lastAlbumDate = SharedPrefs.getLong(SharedPrefs.SuggestedAlbums.LAST_SUGGESTED_ALBUM_END_DATE);
		for (SuggestedAlbum suggestedAlbum : suggestedAlbums) {
			// Albums with a null date are not counted, and the strict > means an album dated
			// exactly at the saved date is not new.
			if ((suggestedAlbum.getWhen() != null) && (suggestedAlbum.getWhen() > lastAlbumDate)) {
				newAlbumsNumber++;
			}
		}
		return newAlbumsNumber;
	}

	/**
	 * Stores the latest date found. An empty list, or one with no dates, stores 0, so every dated
	 * album counts as new on the next check.
	 */
	public static void setLastAlbumDate(ArrayList<SuggestedAlbum> suggestedAlbums) {
		long lastAlbumUpdatedTime = 0;
		for (SuggestedAlbum suggestedAlbum : suggestedAlbums) {
			if ((suggestedAlbum.getWhen() != null) && (suggestedAlbum.getWhen() > lastAlbumUpdatedTime)) {
				lastAlbumUpdatedTime = suggestedAlbum.getWhen();
			}
		}
		SharedPrefs.putLong(SharedPrefs.SuggestedAlbums.LAST_SUGGESTED_ALBUM_END_DATE, lastAlbumUpdatedTime);
	}

	public static void resetNewSuggestedAlbums() {
		SharedPrefs.putLong(SharedPrefs.SuggestedAlbums.NEW_SUGGESTED_ALBUM_NUMBER, 0);
	}

	public static long getNewSuggestedAlbums() {
		return SharedPrefs.getLong(SharedPrefs.SuggestedAlbums.NEW_SUGGESTED_ALBUM_NUMBER);
	}

	/**
	 * Walks the list in order and compares each photo with the one before it. For example, a
	 * previous photo at 10:00 and one at 08:30 share an event, while one at 07:30 closes it.
	 * Folder albums are built in the same pass.
	 */
	public static ArrayList<SuggestedAlbum> calculateEvents(ArrayList<ThumbnailItem> thumbnailItemList, Context ctx) {
		ArrayList<SuggestedAlbum> eventList = new ArrayList<SuggestedAlbum>();
		long previousPhotoDate = 0;
		ArrayList<ThumbnailItem> eventPhotos = new ArrayList<ThumbnailItem>();

		HashMap<String, SuggestedAlbum> bucketAlbumsMap = new HashMap<String, SuggestedAlbum>();

		for (ThumbnailItem photo : thumbnailItemList) {

			// A null folder becomes "", which passes the filter below but is never turned into a
			// folder album.
			String bucketNameLowerCase = photo.bucketName != null ? photo.bucketName.toLowerCase() : "";
			// Excluded folders are skipped entirely and do not move previousPhotoDate.
			if ((bucketNameLowerCase.indexOf("screenshot") == -1) && (!bucketNameLowerCase.equals("friends"))
					&& (!bucketNameLowerCase.equals("drabezo")) && (!bucketNameLowerCase.equals("collages"))
					&& (!bucketNameLowerCase.equals("deleted"))) {

				// The first included photo seeds the comparison date; a dateTaken of 0 leaves it
				// to be seeded again.
				if (previousPhotoDate == 0) {
					previousPhotoDate = photo.dateTaken;
				}

				// photos taken within 2 hours of the previous one belong to the same event
				if (photo.dateTaken > previousPhotoDate - (60 * 60 * 1000 * 2)) {
					// Only camera-folder or DCIM-path photos join events, though other photos
					// still move previousPhotoDate forward.
					if (("camera".equalsIgnoreCase(photo.bucketName)) || (photo.sdCardPath.indexOf("DCIM") != -1)) {
						eventPhotos.add(photo);
					}
				} else {
					// For example, 3 collected photos are dropped while 4 become an album.
					if (eventPhotos.size() > MINIMUM_PIX_PER_SUGGESTED_EVENT) {
						SuggestedAlbum suggestedAlbum = new SuggestedAlbum();

						// The album date is that of the photo processed just before the gap.
						suggestedAlbum.setWhen(previousPhotoDate);
						// Takes a copy of the collected photos, and the list is then started
						// fresh.
						eventList.add((SuggestedAlbum) suggestedAlbum.setThumbs(new ArrayList<ThumbnailItem>(eventPhotos)));

						eventPhotos = new ArrayList<ThumbnailItem>();
					} else {

						eventPhotos = new ArrayList<ThumbnailItem>();
					}
					// The photo past the gap starts the next event.
					if (("camera".equalsIgnoreCase(photo.bucketName)) || (photo.sdCardPath.indexOf("DCIM") != -1)) {
						eventPhotos.add(photo);
					}
				}

				previousPhotoDate = photo.dateTaken;

				// bucket photo
				if (photo.bucketName != null) {

					String bucketName = photo.bucketName;
					boolean shouldCreateBucket = true;
					// Camera and DCIM photos belong to events, so they never start a folder album.
					if ((bucketNameLowerCase.indexOf("screenshot") != -1) || (bucketNameLowerCase.equals("friends"))
							|| (bucketNameLowerCase.equals("drabezo")) || (bucketNameLowerCase.equals("collages"))
							|| (bucketNameLowerCase.equals("deleted")) || (photo.bucketName.equalsIgnoreCase("camera"))
							|| (photo.sdCardPath.indexOf("DCIM") != -1)) {
						shouldCreateBucket = false;
					}
					// Keyed by the name in its original case, so "Trips" and "trips" become
					// separate albums.
					SuggestedAlbum bucket = bucketAlbumsMap.get(bucketName);
					if (bucket == null) {
						if (shouldCreateBucket) {
							bucket = new SuggestedAlbum();
							bucket.setTitle(photo.bucketName);
							bucket.addThumbItem(photo);
							bucketAlbumsMap.put(photo.bucketName, bucket);
						}
					} else {
						bucket.addThumbItem(photo);
					}
				}
			}
		}

		// The oldest event has no gap after it.
		if (eventPhotos.size() > MINIMUM_PIX_PER_SUGGESTED_EVENT) {
			SuggestedAlbum suggestedAlbum = new SuggestedAlbum();
			suggestedAlbum.setWhen(previousPhotoDate);
			eventList.add((SuggestedAlbum) suggestedAlbum.setThumbs(new ArrayList<ThumbnailItem>(eventPhotos)));
		}

		ArrayList<SuggestedAlbum> finalAlbumList = new ArrayList<SuggestedAlbum>();
		finalAlbumList.addAll(eventList);
		// Events come first in the order they were found, followed by folder albums in HashMap
		// order, which is unspecified.
		finalAlbumList.addAll(bucketAlbumsMap.values());

		return finalAlbumList;
	}

	/**
	 * Reads every external image, highest _ID first. A failed query returns an empty list.
	 */
	public static ArrayList<ThumbnailItem> getGalleryPhotos(Context ctx) {

		ArrayList<ThumbnailItem> galleryList = new ArrayList<ThumbnailItem>();
		Cursor imageCursor = null;
		final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC,
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media.LATITUDE };
		// DATE_TAKEN is in milliseconds since the epoch, which matches the 2-hour gap in
		// milliseconds in calculateEvents.
		final String orderBy = MediaStore.Images.Media._ID + " DESC";
		try {
			imageCursor = ctx.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
		} catch (Exception e) {
			return galleryList;
		}

		// A null cursor or zero rows leaves the list empty.
		if (imageCursor != null && imageCursor.getCount() > 0) {
			while (imageCursor.moveToNext()) {
				ThumbnailItem item = new ThumbnailItem();

				int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				item.origImgId = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
				item.sdCardPath = imageCursor.getString(dataColumnIndex);
				item.dateTaken = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
				item.bucketName = imageCursor.getString(imageCursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

				item.lat = imageCursor.getDouble(imageCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
				item.lng = imageCursor.getDouble(imageCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));

				galleryList.add(item);
			}
		}
		if (imageCursor != null) {
			imageCursor.close();
		}

		return galleryList;
	}

}
