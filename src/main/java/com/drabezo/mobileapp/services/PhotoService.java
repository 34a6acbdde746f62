/*
 * Static helpers for one photo model. A photo exists as a file in its album folder, as a row in
 * the photos table keyed by uniqueId, as a localPhotos row mapping that id to the file path, and
 * as an entry on the server. Adding writes the file first, then both rows, then marks the album
 * for sync. Deleting moves the file to the deleted folder, drops both rows and asks the server to
 * delete it in the background. Camera state is kept in SharedPrefs from the launch until the
 * result, and decoding subsamples by powers of two and follows the EXIF rotation.
 */
package com.drabezo.mobileapp.services;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.drabezo.mobileapp.ImageUploadNotification;
import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.exceptions.DrabeZoSyncException;
import com.drabezo.mobileapp.model.LocalPhoto;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.CustomMultipartEntity;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoDB;
import com.drabezo.mobileapp.utils.ImageUploadProgressListener;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for photos: the album folders on the device, the local photos and localPhotos
 * tables, decoding, and the server calls (list, upload, delete).
 */
public class PhotoService {

	private static final String TAG = "drabezo.trace";

	/**
	 * A camera launch older than this no longer counts as being in the camera.
	 */
	private static final long CAMERA_SESSION_TIMEOUT_MS = 10 * 60 * 1000;

	public enum SyncStatus { SYNC_STATUS_NOT_FOUND, SYNC_STATUS_OK, SYNC_STATUS_SERVER_NOT_RESPONDING }

	/**
	 * A new photo id, e.g. "abc123_" followed by the time and a random part in base 32. The id is
	 * also the photo's file name without its suffix.
	 */
	public static String getPhotoUniqueIdentifier(String albumCode) {
		Random random = new Random();
		// Both numbers are written in base 32 with no separator or padding, so the length of the
		// id varies.
		return albumCode + "_" + Long.toString(System.currentTimeMillis(), 32) + Long.toString(random.nextInt(1000000000), 32);
	}

	//===========================================================//
	//                         CAMERA                            //
	//===========================================================//
	public static void setLastPhotoUri(Uri uri) {
		// Kept in SharedPrefs, so it is still there if the process is restarted while the camera
		// is open.
		SharedPrefs.putString(SharedPrefs.URI_SAVED_IMAGE, uri.toString());
	}

	public static Uri getLastPhotoUri() {
		String uri = SharedPrefs.getString(SharedPrefs.URI_SAVED_IMAGE);
		// Null when no Uri was saved.
		return uri == null ? null : Uri.parse(uri);
	}

	public static void onOpenCameraIntent() {
		SharedPrefs.putLong(SharedPrefs.LAST_CAMERA_LAUNCH_TIME_MS, System.currentTimeMillis());
	}

	public static void onEndCameraIntent() {
		SharedPrefs.remove(SharedPrefs.LAST_CAMERA_LAUNCH_TIME_MS);
	}

	/**
	 * True from the camera launch until its result comes back, for at most CAMERA_SESSION_TIMEOUT_MS.
	 */
	public static boolean isInCamera() {
		long launchTime = SharedPrefs.getLong(SharedPrefs.LAST_CAMERA_LAUNCH_TIME_MS);
		// A launch time of 0 or less counts as no session. Example: a launch at t checked at t +
		// 540000 (9 minutes) gives true, and at t + 660000 (11 minutes) gives false.
		// onEndCameraIntent ends the session early by removing the time.
		return launchTime > 0 && System.currentTimeMillis() - launchTime < CAMERA_SESSION_TIMEOUT_MS;
	}

	//===========================================================//
	//                      ADD / IMPORT                         //
	//===========================================================//
	/**
	 * Puts the photo into the album folder as <id><extension>, saves it unsynced in the photos table
	 * and maps its id to the new path in localPhotos, then permits the album for sync. A file that
	 * already sits in the DrabeZo root folder (the camera's output) is moved and keeps its name;
	 * any other file is copied under a new id, leaving the original in place.
	 * @param isAutoImport true when called by the auto-import
	 */
	public static boolean addPhotoToDrabeZo(Context ctx, String path, String albumCode, boolean isAutoImport) {
		File src = new File(path);
		File albumFolder = new File(Utils.getAlbumFolder(albumCode));
		// The result of mkdirs is not checked, so a folder that could not be made shows up later
		// as a failed move or copy.
		albumFolder.mkdirs();

		String name = src.getName();
		int pos = name.lastIndexOf(".");
		// The dot must come after the first character, so ".hidden" and a name with no dot both
		// get ".jpg", while "IMG.PNG" keeps ".PNG".
		String extension = pos > 0 ? name.substring(pos) : ".jpg";
		// Read from the source before the move or copy, so that the copy can be given the same
		// time.
		long createdOn = src.lastModified();
		String photoId;
		File dst;

		// Compared by absolute path, so only a file directly in the root folder counts, not one in
		// a sub-folder of it.
		boolean isCameraFile = src.getParentFile() != null && src.getParentFile().getAbsolutePath()
				.equals(new File(Utils.getDrabeZoRootFolder()).getAbsolutePath());
		if (isCameraFile) {
			photoId = Utils.stripSuffixFromFileName(name);
			dst = new File(albumFolder, photoId + extension);
			// A false result leaves the file where it was, and no rows are written.
			if (!src.renameTo(dst)) {
				Log.e(TAG, "Could not move " + path + " to " + dst.getAbsolutePath());
				return false;
			}
		} else {
			photoId = getPhotoUniqueIdentifier(albumCode);
			dst = new File(albumFolder, photoId + extension);
			try {
				Utils.copyFile(src, dst);
			} catch (IOException e) {
				Log.e(TAG, "Could not copy " + path + " to " + dst.getAbsolutePath() + ": " + e.getMessage());
				// A partly copied file is removed, so no file without rows is left in the album
				// folder.
				dst.delete();
				return false;
			}
			// the file's time is the photo's time, as for friends' photos
			dst.setLastModified(createdOn);
		}

		Photo photo = new Photo()
				.setPhotoId(photoId)
				.setExtension(extension)
				.setAlbumCode(albumCode)
				.setCreatedOn(createdOn)
				.setPhotoSynced(false);
		// Both saves run even if the first one fails, and success is true only if both succeed.
		// The file stays in place either way.
		boolean success = photo.save();
		success = new LocalPhoto().setPhotoId(photoId).setPath(dst.getAbsolutePath()).save() && success;

		// Called whether or not the rows were saved.
		AlbumService.setAlbumsForSync(albumCode);
		return success;
	}

	/**
	 * @return the number of photos added; a path that cannot be read or copied is not counted.
	 */
	public static int importPhotos(Context ctx, List<String> paths, String albumCode, boolean isAutoImport) {
		int nAdded = 0;
		for (String path : paths) {
			// Each path is handled on its own, so one failure does not stop the rest.
			if (addPhotoToDrabeZo(ctx, path, albumCode, isAutoImport)) {
				nAdded++;
			}
		}
		return nAdded;
	}

	public static void importPhoto(Activity act, Uri imageUri, String albumCode, boolean isAutoImport) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		imageUris.add(imageUri);
		importPhotoUris(act, imageUris, albumCode, isAutoImport);
	}

	/**
	 * Resolves each Uri (content:// through the media store, file:// as is) to a file path and
	 * imports the files. A Uri with no local file is reported and skipped.
	 */
	public static void importPhotoUris(Activity act, ArrayList<Uri> imageUris, String albumCode, boolean isAutoImport) {
		List<String> paths = new ArrayList<String>();
		for (Uri imageUri : imageUris) {
			// A content Uri gives a path only when the media store has a local file for it.
			String path = Utils.getRealPathFromURI(act, imageUri);
			if (path == null) {
				DrabeZoApp.trk.error(ErrorCode.NON_LOCAL_IMPORT, "No local file for " + imageUri, "PhotoService.importPhotoUris()");
			} else {
				paths.add(path);
			}
		}
		importPhotos(act, paths, albumCode, isAutoImport);
	}

	//===========================================================//
	//                     DEVICE FILES                          //
	//===========================================================//
	/**
	 * The files in the album folder and in its friends sub-folder, oldest first (by last
	 * modification). Null when there are none.
	 */
	public static File[] getDevicePhotoFilesByAlbumCode(String albumCode) {
		FileFilter onlyFiles = new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		};
		List<File> files = new ArrayList<File>();
		// listFiles returns null when the folder does not exist or cannot be read, hence the
		// checks.
		File[] albumFiles = new File(Utils.getAlbumFolder(albumCode)).listFiles(onlyFiles);
		if (albumFiles != null) {
			files.addAll(Arrays.asList(albumFiles));
		}
		File[] friendsFiles = Utils.getAlbumFriendsPhotosFolder(albumCode).listFiles(onlyFiles);
		if (friendsFiles != null) {
			files.addAll(Arrays.asList(friendsFiles));
		}
		// Callers test for null, not for an empty array.
		if (files.isEmpty()) {
			return null;
		}
		File[] images = files.toArray(new File[files.size()]);
		Arrays.sort(images, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// Long.compareTo avoids the overflow that subtracting the two times and casting to
				// int could cause.
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		return images;
	}

	/**
	 * Newest first, as the gallery pager shows them: a position here is a page there.
	 */
	public static String[] getPhotoPathsFromDeviceByAlbumCode(Context ctx, String albumCode) {
		// Boolean.TRUE is unboxed in the overload; a null Boolean passed there would throw.
		return getPhotoPathsFromDeviceByAlbumCode(ctx, albumCode, Boolean.TRUE);
	}

	/**
	 * "file://" URIs of the album's photos, oldest first, or newest first when newestFirst is true
	 * (the order of the gallery pager). Empty when there are none.
	 */
	public static String[] getPhotoPathsFromDeviceByAlbumCode(Context ctx, String albumCode, Boolean newestFirst) {
		File[] images = getDevicePhotoFilesByAlbumCode(albumCode);
		if (images == null) {
			return new String[0];
		}
		// The files already come oldest first, so sorting is needed only to reverse them. The
		// array is new for each call, so sorting it in place affects no other caller.
		if (newestFirst) {
			Arrays.sort(images, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
				}
			});
		}
		String[] paths = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			paths[i] = "file://" + images[i].getAbsolutePath();
		}
		return paths;
	}

	/**
	 * @return the plain path of the album's newest photo, or null
	 */
	public static String getNewestImagePath(String albumCode) {
		File[] images = getDevicePhotoFilesByAlbumCode(albumCode);
		// The array is sorted oldest first, so its last element is the newest. This can be a file
		// from the friends sub-folder.
		return images == null ? null : images[images.length - 1].getAbsolutePath();
	}

	/**
	 * The album's newest photo decoded for about size x size pixels, or null when there is none.
	 */
	public static Drawable getRecentAlbumPhoto(Context ctx, String albumCode, int size) {
		String path = getNewestImagePath(albumCode);
		if (path == null) {
			return null;
		}
		try {
			Bitmap bitmap = decodeFileBitmapEfficientlyHelper(new File(path), ctx, size, size, true);
			// A null bitmap (a file that is not an image) gives null rather than an empty
			// drawable.
			return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
		} catch (IOException e) {
			Log.e(TAG, "Could not decode " + path + ": " + e.getMessage());
			return null;
		}
	}

	//===========================================================//
	//                       DECODING                            //
	//===========================================================//
	public static BitmapDrawable decodeFileBitmapEfficiently(File f, Context ctx, int width, int height, boolean rotate) throws IOException {
		// Unlike getRecentAlbumPhoto, a null bitmap from the helper still gives a BitmapDrawable
		// here.
		return new BitmapDrawable(ctx.getResources(), decodeFileBitmapEfficientlyHelper(f, ctx, width, height, rotate));
	}

	/**
	 * Decodes the file subsampled by the largest power of 2 that keeps it at least width x height
	 * (-1, -1 decodes the full size), as RGB_565 to halve the memory. With rotate, the bitmap is
	 * turned upright by the photo's EXIF orientation. Null when the file is not an image.
	 */
	public static Bitmap decodeFileBitmapEfficientlyHelper(File f, Context ctx, int width, int height, boolean rotate) throws IOException {
		// EXIF is read only when rotation is wanted, and an unreadable tag gives 0.
		int orientation = rotate ? getCameraPhotoOrientation(f.getAbsolutePath()) : 0;
		// the wanted size is for the upright photo, the stored one is turned by 90 or 270 degrees
		if (orientation == 90 || orientation == 270) {
			int w = width;
			width = height;
			height = w;
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, with no pixels. The
		// stream is closed and opened again for the second pass because this one has consumed it.
		bounds.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(f);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}

		// Example: a 4000 x 3000 photo with orientation 90 asked for 1080 x 1920 is first asked
		// for 1920 x 1080. Then 4000/2 = 2000 >= 1920 and 3000/2 = 1500 >= 1080 give scale 2, and
		// 4000/4 = 1000 < 1920 stops the loop. It decodes at 2000 x 1500 and turns to 1500 x 2000.
		int scale = 1;
		if (width > 0 && height > 0) {
			while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap;
		in = new FileInputStream(f);
		try {
			// The second pass decodes the pixels at 1/scale of each side.
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		if (bitmap != null && orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			// Returns a new bitmap whose width and height swap for 90 and 270 degrees.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * @return the clockwise rotation in degrees that turns the photo upright (0, 90, 180 or 270)
	 */
	public static int getCameraPhotoOrientation(String path) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL, and mirrored or other values fall through
			// to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			// An unreadable file is logged and treated as upright.
			Log.e(TAG, "Could not read the orientation of " + path + ": " + e.getMessage());
		}
		return rotate;
	}

	//===========================================================//
	//                        DELETE                             //
	//===========================================================//
	/**
	 * Moves the photo file into the deleted folder, removes its rows from photos and localPhotos,
	 * and deletes it on the server in the background.
	 */
	public static boolean delete(String photoPath) {
		File file = new File(photoPath);
		// The id is the file name without its suffix, matching how addPhotoToDrabeZo names files.
		final String photoId = Utils.stripSuffixFromFileName(file.getName());
		File deletedFolder = new File(Utils.getDrabeZoDeletedPhotosFolder());
		deletedFolder.mkdirs();
		// The move comes first; if it fails, nothing else changes and false is returned.
		if (!file.renameTo(new File(deletedFolder, file.getName()))) {
			return false;
		}

		SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getWritableDatabase();
		String[] whereArgs = new String[] {photoId};
		// Both tables hold the photo id in the uniqueId column.
		db.delete("photos", "uniqueId=?", whereArgs);
		db.delete("localPhotos", "uniqueId=?", whereArgs);

		// The server call runs on its own thread so this method returns at once. Its result is not
		// checked, and the local delete stands either way.
		Thread deleteThread = new Thread(new Runnable() {
			@Override
			public void run() {
				APIxMix api = new APIxMix(DrabeZoApp.ctx);
				Utils.doServerHttpGet(api.getDeletePhotoAPI(photoId, UserService.getUserId()));
			}
		}, "deletePhotoThread");
		deleteThread.start();
		return true;
	}

	//===========================================================//
	//                       LOCAL DB                            //
	//===========================================================//
	public static List<Photo> getPhotosByAlbumCode(String albumCode) {
		return getPhotosFromLocalDB("album_code=?", new String[] {albumCode});
	}

	public static List<Photo> getPhotosBySyncStatusFromLocalDB(boolean synced) {
		return getPhotosFromLocalDB("isSynced=?", new String[] {synced ? "1" : "0"});
	}

	public static Photo getPhotoByUniqueIdFromLocalDB(String photoId) {
		List<Photo> photos = getPhotosFromLocalDB("uniqueId=?", new String[] {photoId});
		// If an id appears more than once, only the first row is used.
		return photos.isEmpty() ? null : photos.get(0);
	}

	/**
	 * The album's photos keyed by the full path of their file.
	 */
	public static HashMap<String, Photo> getPhotoMapByAlbumCode(String albumCode) {
		HashMap<String, Photo> photoMap = new HashMap<String, Photo>();
		for (Photo photo : getPhotosByAlbumCode(albumCode)) {
			String path = photo.getPath();
			// Photos without a path are left out of the map.
			if (path != null) {
				photoMap.put(path, photo);
			}
		}
		return photoMap;
	}

	/**
	 * @return the file path stored for the photo id in localPhotos, or null
	 */
	public static String getLocalPhotoPath(String photoId) {
		return new LocalPhoto().loadByPhotoId(photoId).getPath();
	}

	private static List<Photo> getPhotosFromLocalDB(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getReadableDatabase();
		List<Photo> photoList = new ArrayList<Photo>();
		// All columns and no ORDER BY, so the order of the rows is not defined.
		Cursor cursor = db.query("photos", null, whereClause, whereArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photoList.add(new Photo().fromCursor(cursor));
			}
			// Closed once every row is read, so the cursor does not hold on to the database.
			cursor.close();
		}
		return photoList;
	}

	//===========================================================//
	//                        SERVER                             //
	//===========================================================//
	/**
	 * Reads {"photos": [{photo_id, caption, photo_url, thumb_url, created_on, likes, i_like}, ...]}.
	 * @return the album's photos on the server, newest first
	 * @throws JSONException also when the server gives no answer
	 */
	public static List<Photo> getPhotoListFromServerByAlbumCode(Context ctx, String albumCode) throws JSONException {
		APIxMix api = new APIxMix(ctx);
		String jsonPhotos = Utils.doServerHttpGet(api.getAlbumPhotoListApi(albumCode));
		List<Photo> photoList = new ArrayList<Photo>();
		JSONArray jsonArray = new JSONObject(jsonPhotos).getJSONArray("photos");
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject rec = jsonArray.getJSONObject(i);
			Photo photo = new Photo().fromJSONObject(rec);
			// i_like is read on its own and defaults to false when absent.
			photo.setIlike(rec.optBoolean("i_like", false));
			photoList.add(photo);
		}
		return sortPhotosByDate(photoList);
	}

	/**
	 * Sorts the given list in place, newest first by creation time, and returns it.
	 */
	public static List<Photo> sortPhotosByDate(List<Photo> photos) {
		Collections.sort(photos, new Comparator<Photo>() {
			public int compare(Photo p1, Photo p2) {
				// A missing creation time sorts as 0, so those photos come last.
				long t1 = p1.getCreatedOn() == null ? 0 : p1.getCreatedOn();
				long t2 = p2.getCreatedOn() == null ? 0 : p2.getCreatedOn();
				// Comparing t2 with t1 gives descending order: with times 2000 and 1000, the 2000
				// photo comes first.
				return Long.valueOf(t2).compareTo(t1);
			}
		});
		return photos;
	}

	/**
	 * Posts the photo file as multipart form data (fields "file", "photo_id", "created_on",
	 * "extension") to the album's add_photo API, then announces it on the album's channel. Any
	 * status other than 2xx throws DrabeZoSyncException. Runs on the calling thread.
	 * @param showProgress show the upload progress (and a failure) in the album's upload notification
	 */
	public static void uploadPhoto(Photo photo, boolean showProgress)
			throws ClientProtocolException, IOException, DrabeZoSyncException {
		Context ctx = DrabeZoApp.ctx;
		File file = new File(photo.getPath());

		ImageUploadNotification notification = null;
		ImageUploadProgressListener listener = null;
		if (showProgress) {
			notification = ImageUploadNotification.GetNotification(ctx, photo.getAlbumCode());
			listener = new ImageUploadProgressListener(notification);
		}

		// listener is null without showProgress, and the entity is built the same way in both
		// cases.
		CustomMultipartEntity entity = new CustomMultipartEntity(listener);
		entity.addPart("file", new FileBody(file));
		entity.addPart("photo_id", new StringBody(photo.getPhotoId()));
		entity.addPart("created_on", new StringBody(String.valueOf(photo.getCreatedOn())));
		entity.addPart("extension", new StringBody(photo.getExtension()));
		if (listener != null) {
			// The total length is read only after every part is added, so it covers the whole
			// body.
			listener.size = entity.getContentLength();
		}

		APIxMix api = new APIxMix(ctx);
		HttpPost httppost = api.getHttpPost(api.getUploadPhotoAPI(photo.getAlbumCode(), UserService.getUserId()));
		httppost.setEntity(entity);
		HttpClient httpclient = new DefaultHttpClient();
		boolean uploaded = false;
		try {
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 to 299 counts as uploaded; 302 or 500, for example, throws.
			if (statusCode < 200 || statusCode > 299) {
				throw new DrabeZoSyncException();
			}
			uploaded = true;
		} finally {
			// Runs for a bad status and for any exception from execute, so the notification shows
			// failure whenever the upload did not complete.
			if (!uploaded && notification != null) {
				notification.notifyFailure();
			}
		}

		// Reached only after a 2xx response, so a failed upload never notifies the participants.
		AlbumService.notifyParticipantsOnNewPhoto(photo.getAlbumCode());
	}
}
