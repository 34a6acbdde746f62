/*
 * Shows the album's photos in a ListView instead of the base grid. startGrid adds a header and a
 * share banner footer, sets the icon font on the three action buttons and attaches an adapter over
 * imageUrls. updateGrid reloads the paths into that adapter and refreshes the title.
 */
package com.drabezo.mobileapp.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.PhotoStreamItemAdapter;
import com.drabezo.mobileapp.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class PhotoStreamListActivity extends PhotoStreamActivity {
      /**
       * Created in startGrid, which the base onCreate calls before any updateGrid call can reach
       * it.
       */
      PhotoStreamItemAdapter adapter;

      @Override
      public void startGrid() {
            ListView listview = (ListView) findViewById(R.id.image_couple_list);
            LayoutInflater inflater = getLayoutInflater();
            View head = inflater.inflate(R.layout.photo_stream_list_header, null);
            listview.addHeaderView(head);

            TextView icon;

            icon = (TextView) findViewById(R.id.photo_stream_camera_button);
            Utils.setFontAwesome(icon);
            icon = (TextView) findViewById(R.id.photo_stream_existing_button);
            Utils.setFontAwesome(icon);
            icon = (TextView) findViewById(R.id.photo_stream_share_button);
            Utils.setFontAwesome(icon);

            View footer = inflater.inflate(R.layout.share_with_me_banner, null);
            listview.addFooterView(footer);

            // An empty photo array gives the adapter a null list, not an empty one.
            List<String> photoList = null;
            if (imageUrls.length > 0) {
                  photoList = Arrays.asList(imageUrls);
            }
            adapter = new PhotoStreamItemAdapter(this,
                    R.layout.photo_stream_list_item, photoList, imageLoader, options);

            listview.setAdapter(adapter);
      }

      @Override
      public void updateGrid() {
            imageUrls = getIntent().getStringArrayExtra("image_array");
            if (imageUrls == null) {
                  String albumCode = getIntent().getStringExtra("tagAlbumCode");
                  imageUrls = PhotoService.getPhotoPathsFromDeviceByAlbumCode(this, albumCode, Boolean.TRUE);
            }
            // Refreshes the title as well as the paths, because update() also runs after album
            // changes such as a rename.
            adapter.replaceAndNotify(Arrays.asList(imageUrls));

            String title = album.getTitle();
            ((TextView) findViewById(R.id.photo_stream_album_name)).setText(title);
      }
}
