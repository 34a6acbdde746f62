/*
 * Backs a ViewPager with one ImageView per photo file. Each file is decoded when the pager asks
 * for its page, and the view is removed again when the pager drops it. Each view carries its
 * position as a tag so that it can be looked up.
 */
package com.drabezo.mobileapp.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.services.PhotoService;

import java.io.File;
import java.io.IOException;

/**
 * One page per photo file, in the order of the given array. Each page is an ImageView tagged with
 * its Integer position, so a page can be found with findViewWithTag(position).
 */
public class GalleryPagerAdapter extends PagerAdapter {

	private final GalleryActivity activity;
	/**
	 * Held by reference, and positions index it directly.
	 */
	private final File[] images;

	public GalleryPagerAdapter(GalleryActivity activity, File[] images) {
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	/**
	 * @return the full path of the photo shown on the page
	 */
	public String getFileName(int position) {
		return images[position].getAbsolutePath();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decoded for the screen size, upright
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// A file that cannot be read is logged and leaves an empty page rather than breaking the
		// pager. A null bitmap from a file that is not an image also leaves the page empty.
		try {
			Bitmap bitmap = PhotoService.decodeFileBitmapEfficientlyHelper(images[position], activity,
					metrics.widthPixels, metrics.heightPixels, true);
			imageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			Log.e("drabezo.trace", "Could not show " + images[position].getPath() + ": " + e.getMessage());
		}
		imageView.setTag(Integer.valueOf(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the match.
		return view == object;
	}
}
