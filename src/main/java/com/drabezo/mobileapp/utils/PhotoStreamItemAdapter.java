/*
 * Shows each photo URI through the shared ImageLoader, in a row inflated from the given layout.
 * Rows are reused through convertView. Each bind gives the row a click listener for its current
 * position, which marks the gallery for refresh and opens GalleryActivity at that index. The
 * intent also carries the calling activity's tagAlbumCode.
 */
package com.drabezo.mobileapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the photo stream, one photo URI per row. Tapping a row opens the gallery on that photo.
 */
public class PhotoStreamItemAdapter extends BaseAdapter {

	private final Activity activity;
	private final int layoutId;
	private List<String> photos;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	/**
	 * A null list shows no rows.
	 */
	public PhotoStreamItemAdapter(Activity activity, int layoutId, List<String> photos, ImageLoader imageLoader, DisplayImageOptions options) {
		this.activity = activity;
		this.layoutId = layoutId;
		this.photos = photos != null ? photos : new ArrayList<String>();
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public void replaceAndNotify(List<String> photos) {
		// Keeps the caller's list itself, not a copy, so the adapter shows whatever that list
		// holds at each later bind.
		this.photos = photos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same photo gets a new id when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflating against the parent with attachToRoot false keeps the layout's LayoutParams
			// and leaves attaching the row to the list.
			row = activity.getLayoutInflater().inflate(layoutId, parent, false);
		}
		ImageView imageView = (ImageView) row.findViewById(R.id.photo_stream_item_image);
		imageLoader.displayImage(photos.get(position), imageView, options);
		// The listener is set again on every bind, so a reused row opens the position it shows
		// now, not the one it was first made for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImageGalleryActivity(position);
			}
		});
		return row;
	}

	/**
	 * The row position is the pager position: both list the album's photos newest first.
	 */
	private void startImageGalleryActivity(int position) {
		Utils.setGalleryRefreshNeeded(true);
		Intent intent = new Intent(activity, GalleryActivity.class);
		intent.putExtra("requested_viewpager_position", position);
		// Passes on the album code this activity was opened with. If it had none, the extra is
		// null.
		intent.putExtra("tagAlbumCode", activity.getIntent().getStringExtra("tagAlbumCode"));
		activity.startActivity(intent);
	}
}
