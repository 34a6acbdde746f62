/*
 * Feeds a list of albums to an Android list or grid, turning each into a row with title,
 * description, code, cover images and a marker for the selected album. getView inflates a row only
 * when no recycled view is given, stores the looked-up child views in an AlbumHolder tagged on the
 * row, and reuses that holder afterwards. In suggested-albums mode the rows get no selection or
 * edit listeners, and the edit controls are hidden. replaceAndNotify swaps the backing list and
 * tells the attached view to redraw.
 */
package com.drabezo.mobileapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drabezo.mobileapp.Controllers;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.collage.CollageActivity;
import com.drabezo.mobileapp.listeners.EditAlbumClickListener;
import com.drabezo.mobileapp.listeners.SelectAlbumClickListener;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;

import java.util.List;

/**
 * Elements of data are cast to Album in getView, so T must be Album or a subtype whatever the
 * declared type argument.
 */
public class AlbumMatrixLazyAdapter<T> extends BaseAdapter  {
	
	private List<T> data;
	private int layoutResourceId;
	private LayoutInflater inflater = null;
	ImageLoader imageLoader;
	private DisplayImageOptions imageLoaderOptions;
	boolean forSuggestedAlbums = false; // a special case for suggested albums which is not the same as regular albums 
	
	public AlbumMatrixLazyAdapter(Activity a, int layoutResourceId, List<T> data, 
			ImageLoader imageLoader, DisplayImageOptions imageLoaderOptions, boolean forSuggestedAlbums) {
		this.data = data;
		this.layoutResourceId = layoutResourceId;
		this.inflater = LayoutInflater.from(a);
		this.imageLoader = imageLoader;
		this.imageLoaderOptions = imageLoaderOptions;
		this.forSuggestedAlbums = forSuggestedAlbums;
	}
	
	public AlbumMatrixLazyAdapter(Activity a, int layoutResourceId, List<T> data, 
			ImageLoader imageLoader, DisplayImageOptions imageLoaderOptions ) {
		this(a, layoutResourceId, data, imageLoader, imageLoaderOptions, false);
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		Album a = (Album)data.get(position);
		final String albumCode = a.getAlbumCode();
		AlbumHolder holder = null;
		// Everything up to setTag runs once per inflated row: fonts are loaded, listeners attached
		// and child views found here. A recycled row keeps all of them, and only the binding below
		// runs again.
		if (vi == null) {
			vi = inflater.inflate(layoutResourceId, parent, false);
			holder = new AlbumHolder();
			holder.id = (TextView)vi.findViewById(R.id.album_code); 
			holder.id.setTypeface(Typeface.createFromAsset(vi.getContext().getApplicationContext().getAssets(), "Roboto-Light.ttf"));
			holder.name = (TextView)vi.findViewById(R.id.album_title);
			holder.name.setTypeface(Typeface.createFromAsset(vi.getContext().getApplicationContext().getAssets(), "Roboto-Regular.ttf"));
			holder.location = (TextView)vi.findViewById(R.id.album_location_desc);
			holder.location.setTypeface(Typeface.createFromAsset(vi.getContext().getApplicationContext().getAssets(), "Roboto-Light.ttf"));
			holder.albumLayout = (LinearLayout)vi.findViewById(R.id.album_list_item);
			holder.activeMarker = vi.findViewById(R.id.active_album_marker);
			// One listener instance serves both click and long click on the row; the row layout's
			// tag is set to the album code further down.
			SelectAlbumClickListener selectAlbumListener = new SelectAlbumClickListener(vi.getContext());
			if (this.forSuggestedAlbums == false) {
				holder.albumLayout.setOnClickListener(selectAlbumListener);
				holder.albumLayout.setOnLongClickListener(selectAlbumListener);
			}
			holder.editButton = vi.findViewById(R.id.info_card);
			if (this.forSuggestedAlbums == false ) {
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// launch collage activity and pass the album code of the row as it is now
						Intent i = new Intent(v.getContext(), CollageActivity.class);
						// The album code is read from the button's tag at click time rather than
						// captured here, because a recycled row may show a different album by
						// then.
						i.putExtra("tagAlbumCode", (String) v.getTag());
						v.getContext().startActivity(i);
					}
				});
			} else {
				holder.editButton.setVisibility(View.GONE);
			}
			holder.editInvisibleButton = (Button)vi.findViewById(R.id.edit_album_invisi_button);
			// Some row layouts have no invisible edit button, so it is null-checked here and again
			// when tags are set.
			if (holder.editInvisibleButton != null) {
				if (this.forSuggestedAlbums == false ) {
					holder.editInvisibleButton.setOnClickListener(new EditAlbumClickListener(null));
				} else {
					holder.editInvisibleButton.setVisibility(View.GONE);
				}
			}
			ImageView imgv1 = (ImageView)vi.findViewById(R.id.header_photo1);
			ImageView imgv2 = (ImageView)vi.findViewById(R.id.header_photo2);
			ImageView imgv3 = (ImageView)vi.findViewById(R.id.header_photo3);
			ImageView imgv4 = (ImageView)vi.findViewById(R.id.header_photo4);
			holder.headerPhotos = new ImageView[] {
				imgv1, imgv2, imgv3, imgv4
			};
			holder.photoHolder1 = (LinearLayout)vi.findViewById(R.id.header_photos_holder1);
			holder.photoHolder2 = (LinearLayout)vi.findViewById(R.id.header_photos_holder2);
			holder.emptyState = (TextView)vi.findViewById(R.id.empty_state_text);
			holder.headerPhotosLayout = (LinearLayout)vi.findViewById(R.id.album_header_photo_matrix);
			// The holder is stored under a resource-id key, so it does not clash with other tags
			// set on the row view.
			vi.setTag(R.id.TAG_ALBUM_ROW, holder);
		} else {
			holder = (AlbumHolder)vi.getTag(R.id.TAG_ALBUM_ROW);
		}

		// Layouts that contain the header matrix get the full image grid from
		// Controllers.createImageMatrix; other layouts show a single thumbnail in the first header
		// image view.
		if (holder.headerPhotosLayout != null) {
			Controllers.createImageMatrix(holder, a, this.imageLoader, this.imageLoaderOptions);
		} else {
			String imagePath = a.getThumbPath(0);
			// When the album has no first thumbnail, a regular album falls back to its newest
			// local photo; a suggested album shows nothing instead.
			if (imagePath == null && this.forSuggestedAlbums == false) {
				imagePath = PhotoService.getNewestImagePath(albumCode);
			}
			if (imagePath != null ) {
				this.imageLoader.displayImage("file://" + imagePath, holder.headerPhotos[0], this.imageLoaderOptions);
			}
		}
		
		// Text, tags and the marker are rebound only when the code view doesn't already hold this
		// album's code string. The check compares object references, not contents.
		if (holder.id.getText() != albumCode ) {
		
			// check if the code is equal to the selected album code and set the visibility of the active marker appropriately
			String selectedAlbumCode = AlbumService.getSelectedAlbumCode();
			// A null on either side leaves the marker hidden. INVISIBLE rather than GONE keeps the
			// space the marker takes in the row.
			if (albumCode != null && selectedAlbumCode != null && albumCode.equals(selectedAlbumCode)) {
				// this is the active album
				holder.activeMarker.setVisibility(View.VISIBLE);
			} else {
				holder.activeMarker.setVisibility(View.INVISIBLE);
			}

			holder.name.setText(a.getDisplayName());
			holder.location.setText(a.getDisplayDescription());
			holder.albumLayout.setTag(a.getAlbumCode());
			holder.id.setText(albumCode);
			if (holder.editInvisibleButton != null) {
				if (this.forSuggestedAlbums == false) {
					holder.editButton.setTag(a.getAlbumCode());
					holder.editInvisibleButton.setTag(a.getAlbumCode());
				} else {
					holder.editButton.setVisibility(View.GONE);
					holder.editInvisibleButton.setVisibility(View.GONE);
				}
				
			}
		}
		return vi;
	}
	
	/**
	 * Caches the child views of one row so recycled rows skip findViewById. A field is null where
	 * the inflated layout lacks that view.
	 */
	public static class AlbumHolder {
		public TextView id; // shows album code 
		public TextView name; // shows album name
		public TextView location; // shows album location name
		public ImageView[] headerPhotos; // header photos of this album
		public LinearLayout photoHolder1;
		public LinearLayout photoHolder2;
		public TextView emptyState;
		public LinearLayout headerPhotosLayout;
		public LinearLayout albumLayout;
		public View activeMarker; // shows which album is currently selected
		public View editButton;
		public Button editInvisibleButton;
	}
	
	/**
	 * Returns whether the list was replaced. List hash codes are computed from their elements, so
	 * a list holding the same albums leaves the adapter untouched. Otherwise the new list becomes
	 * the data, and notifyDataSetChanged makes the view call getView again.
	 */
	public boolean replaceAndNotify(List<T> albums) {
		boolean changed = false;
		if ( this.data.hashCode() == albums.hashCode() ) {
			// do nothing
		} else {
			this.data = albums;
			changed = true;
			this.notifyDataSetChanged();
		}
		return changed;
	}
	
}
