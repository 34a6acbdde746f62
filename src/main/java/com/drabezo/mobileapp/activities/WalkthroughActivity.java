/*
 * Runs a swipeable walkthrough of five pages with a row of five position indicators. The pager
 * reports six pages, but the sixth has no view. Reaching position 5, by swiping or by the Next or
 * letsgo buttons, makes startUpdate finish the activity. startUpdate also moves the highlight to
 * the indicator for the current page, and destroyItem tolerates the null object that the sixth
 * page produces.
 */
package com.drabezo.mobileapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.Utils;

public class WalkthroughActivity extends DrabeZoActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.walkthrough);
    final ViewPager viewPager = (ViewPager) findViewById(R.id.walkthrough_viewPager);
    PagerAdapter adapter = new PagerAdapter() {

        // Each page is its own key: instantiateItem returns the inflated view itself, so an
        // identity comparison matches them.
        @Override
        public boolean isViewFromObject(View view, Object object) {
          return view == object;
        }

        @Override
        public int getCount() {
          // Five real pages plus a sixth empty slot; selecting that slot closes the walkthrough.
          return 6;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
          // Layouts are inflated with no parent, so root layout parameters from the XML are not
          // applied. Each view is added to the container by hand after the switch.
          LayoutInflater inflater = getLayoutInflater();
          View pageLayout = null;
            switch (position) {
              case 0:
                pageLayout = inflater.inflate(R.layout.walkthrough_page0, null);

                break;
              case 1:
                // Page 1 is a filled-in sample album: the localized demo title and location, plus
                // four fixed header photos.
                pageLayout = inflater.inflate(R.layout.walkthrough_page1, null);
                ((TextView) pageLayout.findViewById(R.id.album_title)).setText(Utils.i18n(R.string.demo_title));
                ((TextView) pageLayout.findViewById(R.id.album_location_desc)).setText(Utils.i18n(R.string.demo_location));
                ImageView imageView = (ImageView) pageLayout.findViewById(R.id.header_photo1);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.prettyfamilyall));
                imageView = (ImageView) pageLayout.findViewById(R.id.header_photo2);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.croissont));
                imageView = (ImageView) pageLayout.findViewById(R.id.header_photo3);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.omlette));
                imageView = (ImageView) pageLayout.findViewById(R.id.header_photo4);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.prettyfamilykids));
                break;
              case 2:
                pageLayout = inflater.inflate(R.layout.walkthrough_page2, null);
          break;
              case 3:
                pageLayout = inflater.inflate(R.layout.walkthrough_page3, null);
                break;
              case 4:
                pageLayout = inflater.inflate(R.layout.walkthrough_page4, null);
                // The letsgo button on page 4 advances one page, which reaches position 5 and so
                // ends the walkthrough.
                Button letsGo = (Button) pageLayout.findViewById(R.id.letsgo);
                letsGo
                    .setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                      }
                    });
                break;
              case 5:
                // Returning before addView leaves the container without a child for position 5.
                // The pager can still select that position, which startUpdate treats as the signal
                // to finish.
                return null;
            }
          container.addView(pageLayout);
          return pageLayout;
          }

        @Override
        public void startUpdate(View collection) {
          super.finishUpdate(collection);
          // Uses the pager's current item, not a position argument. For example, after a swipe
          // from page 2 to page 3 the current item is 3, so indicator3 is highlighted.
          int position = viewPager.getCurrentItem();
          switch (position) {
            case 0:
              highlightScrollIndicator(R.id.indicator0);
                break;
            case 1:
                highlightScrollIndicator(R.id.indicator1);
                break;
            case 2:
                highlightScrollIndicator(R.id.indicator2);
                break;
            case 3:
                highlightScrollIndicator(R.id.indicator3);
                break;
            case 4:
                highlightScrollIndicator(R.id.indicator4);
                break;
            case 5:
                ((Activity) collection.getContext()).finish();
                break;
            default:
                break;
          }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
          // object is null for position 5 because instantiateItem returned null there. The check
          // avoids casting and removing a view that was never added.
          if (container != null && object != null) {
            container.removeView((View) object);
          }
        }
      };
    viewPager.setAdapter(adapter);

    Button next = (Button) findViewById(R.id.walkthrough_next);
    // Next advances one page with smooth scrolling. From page 4 it reaches position 5, which
    // closes the walkthrough.
    next.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
      }
    });
  }

  /**
   * Resets all five indicators to white before darkening the chosen one, so exactly one stays
   * highlighted. For example, passing indicator2 leaves 0, 1, 3 and 4 white.
   */
  void highlightScrollIndicator(int indicatorId) {
    View indicator = findViewById(R.id.indicator0);
    indicator.setBackgroundColor(Color.WHITE);
    indicator = findViewById(R.id.indicator1);
    indicator.setBackgroundColor(Color.WHITE);
    indicator = findViewById(R.id.indicator2);
    indicator.setBackgroundColor(Color.WHITE);
    indicator = findViewById(R.id.indicator3);
    indicator.setBackgroundColor(Color.WHITE);
    indicator = findViewById(R.id.indicator4);
    indicator.setBackgroundColor(Color.WHITE);
    indicator = findViewById(indicatorId);
    indicator.setBackgroundColor(Color.parseColor("#111111"));
  }

}
