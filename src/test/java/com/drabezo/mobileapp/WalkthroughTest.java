/*
 * Clicks the walkthrough's Next button four times, checking after each step that the pager
 * advanced one page and that the dot for the new page turned dark while the previous dot turned
 * white. It then taps the last page's button and expects the activity to be finishing.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;

import com.drabezo.mobileapp.activities.WalkthroughActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The walkthrough pages through its five pages and ends past the last.
 */
public class WalkthroughTest extends ScreenJobsTestBase {

	private static final int[] INDICATORS = { R.id.indicator0, R.id.indicator1, R.id.indicator2, R.id.indicator3, R.id.indicator4 };

	private static int indicatorColor(WalkthroughActivity w, int page) {
		// The cast assumes each indicator's background is a plain ColorDrawable; any other
		// drawable makes it throw ClassCastException.
		return ((ColorDrawable) w.findViewById(INDICATORS[page]).getBackground()).getColor();
	}

	@Test
	public void nextAndLetsGoPageThroughAndEndTheWalkthrough() throws Exception {
		WalkthroughActivity w = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		ViewPager pager = (ViewPager) w.findViewById(R.id.walkthrough_viewPager);

		for (int page = 1; page <= 4; page++) {
			w.findViewById(R.id.walkthrough_next).performClick();
			settle();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(0xff111111, indicatorColor(w, page));
			assertEquals(0xffffffff, indicatorColor(w, page - 1));
		}
		assertFalse(w.isFinishing());

		// The button is looked up inside the pager, where the page views live. At page 4 the last
		// page is among the pages the pager holds.
		pager.findViewById(R.id.letsgo).performClick();
		settle();
		assertTrue(w.isFinishing());
	}
}
