/*
 * Checks the ads and the offer to remove them by driving AlbumListActivity and
 * PhotoStreamListActivity under Robolectric. What the ad library showed is read back from log
 * lines under the "MobileCore" tag. The remove-ads offer depends on how many times the album list
 * has resumed, so resumeUntil pauses and resumes one controller to reach a chosen count. The
 * billing screen is then built from the intent the offer started, and its toast shows whether
 * payment passed. Offerwall timing is steered by writing the "LAST_TIME_ADV_SHOWED" preference
 * directly.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.BillingActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.services.AdService;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ads (through the ad stand-ins) and the offer to remove them (through the billing stand-in).
 */
public class AdsJobsTest extends ScreenJobsTestBase {

	/**
	 * Text of the remove-ads offer. shownDialogWith finds the offer by this text and returns null
	 * when no such dialog is showing.
	 */
	private static final String REMOVE_ADS = "Remove Ads from DrabeZo";

	/** What the ad stand-in showed, oldest first. */
	private static List<String> adsShown() {
		// Only log lines containing " shown " count as displays, for example "offerwall shown and
		// closed on AlbumListActivity"; other lines under the tag are ignored.
		List<String> shown = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileCore")) {
			if (item.msg.contains(" shown ")) {
				shown.add(item.msg);
			}
		}
		return shown;
	}

	/** Leaves and comes back to the album list until it has been resumed the given number of times. */
	private static void resumeUntil(ActivityController<AlbumListActivity> list, int resumes) throws Exception {
		// The loop starts at 1 because the controller has already resumed once during setup. For
		// example, resumeUntil(list, 24) adds 23 pause/resume cycles, giving 24 resumes in all.
		// settle() afterwards lets any queued dialog appear.
		for (int i = 1; i < resumes; i++) {
			list.pause().resume();
		}
		settle();
	}

	@Test
	public void everyTwentyFifthResumeOffersToRemoveAdsAndTheUnpaidPurchaseKeepsThem() throws Exception {
		ActivityController<AlbumListActivity> list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		resumeUntil(list, 24);
		assertNull(shownDialogWith(REMOVE_ADS));
		// This is the 25th resume, which must bring the offer; the 24th, checked just above, must
		// not.
		list.pause().resume();

		AlertDialog offer = (AlertDialog) shownDialogWith(REMOVE_ADS);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// No purchase answer is set in this test, so the billing flow reports "Payment failed",
		// the ads stay on and the billing screen returns to the album list.
		Robolectric.buildActivity(BillingActivity.class, nextStarted(BillingActivity.class)).setup();
		waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(AdService.isAdsActive());
		assertNotNull(nextStarted(AlbumListActivity.class));
	}

	@Test
	public void inDeveloperModeEveryThirdResumeOffersAndOnlyATestsPaymentTurnsTheAdsOff() throws Exception {
		ActivityController<AlbumListActivity> list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		list.get().findViewById(R.id.app_settings_button).performLongClick();	// developer mode
		resumeUntil(list, 3);

		AlertDialog offer = (AlertDialog) shownDialogWith(REMOVE_ADS);
		// Declining closes the offer without starting billing.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted(BillingActivity.class));

		// resumeUntil counts from 1 on the same controller. After 3 resumes, passing 4 adds three
		// more cycles for 6 in all, the next multiple of three in developer mode.
		resumeUntil(list, 4);
		((AlertDialog) shownDialogWith(REMOVE_ADS)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Makes the next purchase succeed, so the flow ends with "Payment success" and the ads
		// turn off.
		IabHelper.setPurchaseAnswerForTest(true);
		Robolectric.buildActivity(BillingActivity.class, nextStarted(BillingActivity.class)).setup();
		waitFor(() -> "Payment success".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AdService.isAdsActive());

		SharedPrefs.putLong("LAST_TIME_ADV_SHOWED", 1);	// long ago
		// With the last-shown time far back, an offerwall would be due if ads were still on.
		// Neither a new list resumed 7 times nor a stream may show an offer or an ad.
		ActivityController<AlbumListActivity> again = startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		resumeUntil(again, 7);
		Robolectric.buildActivity(PhotoStreamListActivity.class, new Intent().putExtra("tagAlbumCode", "no_ads_album")).setup();
		assertNull(shownDialogWith(REMOVE_ADS));
		assertTrue(adsShown().isEmpty());	// neither offerwall nor sticker
	}

	@Test
	public void offerwallShowsAtMostOnceInThreeDays() throws Exception {
		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		assertTrue(adsShown().isEmpty());
		// The first start shows no offerwall but records a time of use, which the later starts are
		// measured against.
		long firstUse = SharedPrefs.getLong("LAST_TIME_ADV_SHOWED");
		assertTrue(firstUse > 0);

		// This subtracts 3·24·3600·1000 = 259,200,000 ms plus 60,000 ms, putting the recorded time
		// just past the three-day gap for the next start.
		SharedPrefs.putLong("LAST_TIME_ADV_SHOWED", firstUse - 3 * 24 * 3600 * 1000L - 60000);	// three days and a minute later
		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		assertEquals(1, adsShown().size());
		assertTrue(adsShown().get(0).startsWith("offerwall shown"));

		// A third start straight after the offerwall must not add a second one, since the last
		// show was moments ago.
		startAlbumList(new Intent(Intent.ACTION_MAIN), 0);
		assertEquals(1, adsShown().size());
	}

	@Test
	public void backOnTheAlbumListShowsTheExitOfferwallThenFinishes() throws Exception {
		AlbumListActivity list = startAlbumList(new Intent(Intent.ACTION_MAIN), 0).get();

		// Pressing back on the list shows the offerwall first, and the activity still finishes.
		list.onBackPressed();

		assertEquals("offerwall shown and closed on AlbumListActivity", adsShown().get(0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void theStreamShowsTheStickerAd() throws Exception {
		// Any album code will do; the sticker shows as soon as the stream is set up.
		Robolectric.buildActivity(PhotoStreamListActivity.class,
				new Intent().putExtra("tagAlbumCode", "sticker_album")).setup();

		assertEquals("stickee shown on PhotoStreamListActivity", adsShown().get(0));
	}
}
