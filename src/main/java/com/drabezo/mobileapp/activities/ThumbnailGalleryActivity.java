/*
 * Shows a grid of image thumbnails loaded through the shared Universal Image Loader instance. The
 * image list comes from the image_array intent extra; when that extra is absent, it comes from
 * device photos for the tagAlbumCode extra, and only in that case do grid taps open
 * GalleryActivity at the tapped position. ImageAdapter reads the imageUrls and options fields set
 * in onCreate, and it is attached only after both are assigned.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.Utils;

public class ThumbnailGalleryActivity extends DrabeZoActivity {

  DisplayImageOptions options;
  ImageLoader imageLoader;
  String[] imageUrls;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The stub image covers loading and the logo covers empty URIs. RGB_565 stores 2 bytes per
    // pixel instead of 4 for ARGB_8888, halving bitmap memory but dropping alpha.
    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.album_header_stub_image)
        .showImageForEmptyUri(R.drawable.big_logo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

    imageLoader = ImageLoader.getInstance();
    // Only the first activity to reach this configures the singleton: an 8 * 1024 * 1024 =
    // 8,388,608-byte LRU memory cache and an unbounded disk cache in the external cache dir. An
    // already initialised loader is not reconfigured; stop is called on it instead.
    if (!imageLoader.isInited()) {
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
          .memoryCache(new LRULimitedMemoryCache(8 * 1024 * 1024))
          .discCache(new UnlimitedDiscCache(Utils.getExtCacheDir()))
          .build();
      imageLoader.init(config);
    }
    else {
      imageLoader.stop();
    }

    imageUrls = getIntent().getStringArrayExtra("image_array");
    String albumCode = null;
    // albumCode stays null when image_array is supplied, which later leaves the grid without a
    // click listener.
    if (imageUrls == null) {
      albumCode = getIntent().getStringExtra("tagAlbumCode");
      imageUrls = PhotoService.getPhotoPathsFromDeviceByAlbumCode(this,albumCode);
    }

    setContentView(R.layout.thumbnail_gallery);
    GridView gridView = (GridView) findViewById(R.id.grid);
    gridView.setAdapter(new ImageAdapter());
    // Loading continues during normal scrolling (false) and pauses during flings (true).
    gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

    if (albumCode != null) {
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          startImageGalleryActivity(position);
        }
      });
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Backs the grid with imageUrls. getItem returns null, and each item id equals its position.
   */
  public class ImageAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return imageUrls.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
      ImageView imageView;
      // Reuses the recycled view when the grid offers one and inflates a new one only otherwise.
      // displayImage then binds the URL at this position to whichever view is returned.
      if (convertView == null) {
        imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
      }
      else {
        imageView = (ImageView) convertView;
      }
      imageLoader.displayImage(imageUrls[position], imageView, options);
      return imageView;
    }
  }

  /**
   * Sets the gallery refresh flag before launching. It forwards the album code from this
   * activity's own intent, so GalleryActivity receives the same code together with the tapped grid
   * position.
   */
  private void startImageGalleryActivity(int position) {
    Utils.setGalleryRefreshNeeded(true);
    Intent intent = new Intent(this, GalleryActivity.class);
    intent.putExtra("requested_viewpager_position", position);
    intent.putExtra("tagAlbumCode", getIntent().getStringExtra("tagAlbumCode"));
    startActivity(intent);
  }

}
