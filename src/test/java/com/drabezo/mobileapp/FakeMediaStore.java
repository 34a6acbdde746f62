/*
 * Serves a static, in-memory table of image rows through a read-only ContentProvider, and writes a
 * real JPEG file for each row that addPhoto adds. The table is static, so rows a test adds are
 * seen by whatever provider instance Robolectric creates, and install must run first to empty it.
 * query keeps the rows that pass matches, sorts them by one column, reverses them for DESC, and
 * copies the requested columns into a MatrixCursor. Insert, delete and update always throw.
 */
package com.drabezo.mobileapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's image store for the tests: under Robolectric the MediaStore is the host's, so a test
 * installs this provider for authority "media" and adds the photos it needs. Each photo is a small
 * JPEG file written with Bitmap.compress and a row with the columns the app reads. Queries honour
 * the two selections the app makes ("col > ?", "col = ?") and the sort order ("col [DESC]").
 * The files lie under Robolectric's folder for the test, named after the test method: a method
 * name with "cam" in it would make every photo a camera photo for AutoImportUtils.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Every row array is laid out in this order: addPhoto fills rows by position, and query and
	 * matches find a column by its index here, so a new column means changing all three places.
	 */
	static final String[] COLUMNS = { "_id", "_data", "date_added", "datetaken", "bucket_display_name",
			"mime_type", "description", "title", "latitude", "longitude", "mini_thumb_magic" };

	/**
	 * This list outlives a test, because it is static, until install clears it.
	 */
	private static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Registers an empty store for this test. */
	public static void install() {
		// The list is cleared before registering, so photos from an earlier test never appear in
		// this one's queries.
		rows.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	/**
	 * A photo taken (and added to the store) the given number of minutes ago, in the given folder
	 * under the external storage (e.g. "DCIM/Camera"). Returns its path.
	 */
	public static String addPhoto(String folder, String bucket, int minutesAgo) throws Exception {
		// The int is widened to long by the 60000L factor, so large values do not overflow: 5
		// minutes gives now minus 300000 ms.
		long taken = System.currentTimeMillis() - minutesAgo * 60000L;
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// Names count up with the store, so the first photo is IMG_1.jpg and the second IMG_2.jpg,
		// whatever folder each one goes to; the same count becomes the row's _id below.
		File file = new File(dir, "IMG_" + (rows.size() + 1) + ".jpg");
		Bitmap b = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		// The red channel changes per photo so the files differ: (40 × row count) mod 256 gives 0,
		// 40, 80 and so on, and the eighth photo (7 earlier rows) gets 280 mod 256 = 24.
		b.eraseColor(Color.rgb(40 * rows.size() % 256, 120, 200));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The file's modification time is set to the taken time, so checks on the file agree with
		// the row.
		file.setLastModified(taken);
		// date_added is in seconds (taken / 1000) while datetaken stays in milliseconds; _id is
		// computed before the add, so it equals the row's 1-based position.
		rows.add(new Object[] { (long) rows.size() + 1, file.getAbsolutePath(), taken / 1000, taken, bucket,
				"image/jpeg", null, file.getName(), 0.0, 0.0, 0L });
		return file.getAbsolutePath();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Any other path on the authority gets null rather than an empty cursor.
		if (!uri.getPath().startsWith("/external/images")) {
			return null;
		}
		List<Object[]> result = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			if (matches(row, selection, args)) {
				result.add(row);
			}
		}
		if (sortOrder != null) {
			// A sort order such as "datetaken DESC" splits into ["datetaken", "DESC"], and the
			// first word is column 3 in COLUMNS.
			String[] order = sortOrder.trim().split("\\s+");
			final int col = Arrays.asList(COLUMNS).indexOf(order[0]);
			Collections.sort(result, new Comparator<Object[]>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(Object[] a, Object[] b) {
					// The comparison is raw because the columns hold Long, String or Double
					// values; only values from the same column are ever compared.
					return ((Comparable) a[col]).compareTo(b[col]);
				}
			});
			// Rows are always sorted ascending first and then reversed for DESC, in any letter
			// case, so equal keys come out in reverse order too.
			if (order.length > 1 && order[1].equalsIgnoreCase("DESC")) {
				Collections.reverse(result);
			}
		}
		String[] cols = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(cols);
		for (Object[] row : result) {
			Object[] values = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				// Each requested name is mapped to its position in the stored row, so the cursor's
				// columns follow the projection's order.
				values[i] = row[Arrays.asList(COLUMNS).indexOf(cols[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/**
	 * Reads only a one-condition selection and args[0]: with "datetaken > ?" and ["1000"], the
	 * parts are ["datetaken", ">", "?"], and the row's value is compared as a long. Every other
	 * operator is handled as equality of string forms, so "bucket_display_name = ?" with "Camera"
	 * matches the bucket "Camera", and an _id of 2 matches "2".
	 */
	private static boolean matches(Object[] row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		String[] parts = selection.trim().split("\\s+");
		Object value = row[Arrays.asList(COLUMNS).indexOf(parts[0])];
		if (parts[1].equals(">")) {
			return ((Number) value).longValue() > Long.parseLong(args[0]);
		}
		return String.valueOf(value).equals(args[0]);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as a JPEG, whatever it names.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
