/*
 * Fills an album row's header with up to four photo thumbnails. The View overload finds the row's
 * views, stores them in an AlbumHolder and passes it to the holder overload. That overload shows
 * or hides the two photo rows and the empty-state text by photo count, picks the paths with
 * choosePhotos and hands each one to the image loader. When the album has more photos than slots,
 * the picks are spread across it with a random seed that stays the same for about 100 seconds, so
 * redraws within that window show the same photos.
 */
package com.drabezo.mobileapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.utils.AlbumMatrixLazyAdapter;

import java.util.Calendar;
import java.util.Random;

public class Controllers {	

	public static void createImageMatrix(View convertView, Album album, ImageLoader imgLoader, DisplayImageOptions options) {
		AlbumMatrixLazyAdapter.AlbumHolder holder = new AlbumMatrixLazyAdapter.AlbumHolder();
		holder.headerPhotos = new ImageView[] {
				(ImageView) convertView.findViewById(R.id.header_photo1),
				(ImageView) convertView.findViewById(R.id.header_photo2),
				(ImageView) convertView.findViewById(R.id.header_photo3),
				(ImageView) convertView.findViewById(R.id.header_photo4) };
		holder.photoHolder1 = (LinearLayout) convertView.findViewById(R.id.header_photos_holder1);
		holder.photoHolder2 = (LinearLayout) convertView.findViewById(R.id.header_photos_holder2);
		holder.emptyState = (TextView) convertView.findViewById(R.id.empty_state_text);		
		holder.headerPhotosLayout = (LinearLayout) convertView.findViewById(R.id.album_header_photo_matrix);
		createImageMatrix(holder, album, imgLoader, options);
	}

	/**
	 * Visibility follows the count: zero photos shows only the empty-state text, two or more shows
	 * the first photo row, and three or more also shows the second; image slots without a chosen
	 * photo are hidden.
	 */
	public static void createImageMatrix(AlbumMatrixLazyAdapter.AlbumHolder holder, Album album, ImageLoader imgLoader, DisplayImageOptions options) {
		holder.headerPhotosLayout.setVisibility(View.VISIBLE);
		
		String[] photoPaths = album.getPhotoPaths();
		int numOfPhotos = photoPaths != null ? photoPaths.length : 0;
		holder.photoHolder1.setVisibility(numOfPhotos > 1 ? View.VISIBLE : View.GONE);
		holder.photoHolder2.setVisibility(numOfPhotos > 2? View.VISIBLE : View.GONE);
		holder.emptyState.setVisibility(numOfPhotos == 0 ? View.VISIBLE : View.GONE);
		ImageView[] headerPhotos = holder.headerPhotos;
		String[] photos = null;
		
		if (numOfPhotos > 0) {
			photos = choosePhotos(photoPaths, headerPhotos.length);
		}
		
		for (int i = 0; i < headerPhotos.length; i++) {
			if (photos == null || i >= photos.length) {
				headerPhotos[i].setVisibility(View.GONE);
				continue;
			}

			headerPhotos[i].setVisibility(View.VISIBLE);
			imgLoader.displayImage(photos[i], headerPhotos[i], options);
		}
	}
	
	private static String[] choosePhotos(String[] photoPaths, int maxPhotos) {
		String[] photos = null;
		
		if (photoPaths.length <= maxPhotos) {
			photos = new String[photoPaths.length];
			
			for (int i = 0; i < photos.length; i++) {
				photos[i] = "file://" + photoPaths[photoPaths.length - 1 - i];
			}
		} else {
			photos = new String[maxPhotos];
			long seed = Calendar.getInstance().getTimeInMillis() / 1000 / 100; // seed is constant for ~100 seconds
			Random r = new Random(seed);
			double dMaxPhotos = maxPhotos;
			
			for (int i = 0; i < maxPhotos; i++){
				double relativePosFromEndOfArray = (r.nextDouble() + i) / dMaxPhotos;
				
				try {
					int posFromEndOfArray = (int)(photoPaths.length * relativePosFromEndOfArray);
					photos[i] = "file://" + photoPaths[photoPaths.length - 1 - posFromEndOfArray];
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
		
		return photos;
	}
}
