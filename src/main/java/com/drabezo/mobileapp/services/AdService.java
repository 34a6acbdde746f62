/*
 * Wraps two ad SDKs and picks one by API level: below Gingerbread it uses an Appnext instance,
 * otherwise it uses the static MobileCore setup. An ads-off flag stored as "ADS_OFF" in
 * SharedPrefs is cached in a static field. It is read at class load and again in each constructor,
 * and it is changed by turnAdsOff and turnAdsOn. The offerwall and Stickeez methods return early
 * while the flag is set. The billing helpers open BillingActivity and, after payment, turn ads off
 * on success and return to AlbumListActivity.
 */
package com.drabezo.mobileapp.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.BillingActivity;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.Calendar;

public class AdService {
	/**
	 * Assigned only below Gingerbread, so only the pre-Gingerbread branches may use it.
	 */
	Appnext appnext;
	private static boolean adsOff = false;
	
	static {
		adsOff = SharedPrefs.getBool("ADS_OFF");
	}
	
	public AdService(Activity ctx) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			appnext = new Appnext(ctx);
			appnext.setAppID("YOUR_APPNEXT_APP_ID");
		} else {
			MobileCore.init(ctx, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG,
					MobileCore.AD_UNITS.OFFERWALL, MobileCore.AD_UNITS.STICKEEZ);
		}
		
		// Re-reads the flag so a preference changed since class load takes effect.
		adsOff = SharedPrefs.getBool("ADS_OFF");
	}
	
	public static boolean isAdsActive() {
		return !adsOff;
	}

	public static void turnAdsOff() {
		SharedPrefs.putBool("ADS_OFF", true);
		adsOff = true;
	}
	
	public static void turnAdsOn() {
		SharedPrefs.putBool("ADS_OFF", false);
		adsOff = false;
	}
	
	/**
	 * Shows the offerwall at most once per three-day window. The window is measured from the
	 * timestamp stored under LAST_TIME_ADV_SHOWED.
	 */
	public void callOfferwallOnceADay(final Activity ctx) {
		
		if (adsOff)
			return;
		
		Calendar today = Calendar.getInstance();
		long dbValue = SharedPrefs.getLong(SharedPrefs.Advertise.LAST_TIME_ADV_SHOWED);
		Calendar dbTime = Calendar.getInstance();
		
		// With no stored time, dbTime becomes now minus 2 days; after the 3 days added below it is
		// now plus 1 day. The check then fails, so the first call only records the time.
		if (dbValue != 0) {
			dbTime.setTimeInMillis(dbValue);
		} else 
			dbTime.add(Calendar.DAY_OF_MONTH, -2);
		
		dbTime.add(Calendar.DAY_OF_MONTH, 3);
		// Example: a stored time of Monday 12:00 becomes Thursday 12:00, so the ad shows only
		// after that.
		if (today.after(dbTime)) {
			SharedPrefs.putLong(SharedPrefs.Advertise.LAST_TIME_ADV_SHOWED, today.getTimeInMillis());
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				appnext.showBubble();
			} else {
			// Nothing is shown yet; the offerwall opens once MobileCore reports the OFFERWALL unit
			// ready.
			MobileCore.setOfferwallReadyListener(new OnReadyListener() {
				@Override
				public void onReady(MobileCore.AD_UNITS adUnit) {
					if (adUnit.equals(MobileCore.AD_UNITS.OFFERWALL))
						MobileCore.showOfferWall(ctx, null);
				}
			});
			}
		} else if (dbValue == 0) {
			// First run: store the current time so the three-day window starts now.
			SharedPrefs.putLong(SharedPrefs.Advertise.LAST_TIME_ADV_SHOWED, today.getTimeInMillis());
		}
	}
	
	/**
	 * Unlike the offerwall and Stickeez methods, this one does not check adsOff. The activity
	 * finishes only from the close or confirmation callback.
	 */
	public void showAdOnExit(final AlbumListActivity ctx) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			appnext.setPopupClosedCallback(new PopupClosedInterface() {
				@Override
				public void popupClosed() {
					Intent i = ctx.getIntent();
					String typeStr = i.getType();
					if (typeStr != null && typeStr.startsWith("image/")) {
						ctx.finish();
					}
					ctx.finish();
				}
			});
			appnext.showBubble();
		} else {
			MobileCore.showOfferWall(ctx, new CallbackResponse() {
				
				@Override
				public void onConfirmation(TYPE type) {
					Intent i = ctx.getIntent();
					String typeStr = i.getType();
					if (typeStr != null && typeStr.startsWith("image/")) {
						ctx.finish();
					}
					ctx.finish();
				}
			});
		}
	}
	
	public void showStickeez(Activity ctx) {
		
		if (adsOff) 
			return;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			appnext.addMoreAppsLeft("YOUR_APPNEXT_PLACEMENT_ID");
		} else {
		
		try {
		// Stickeez appear only when MobileCore reports the STICKEEZ unit ready.
		MobileCore.setStickeezReadyListener(new OnReadyListener() {
			
			@Override
			public void onReady(MobileCore.AD_UNITS adUnit) {
				if (adUnit.equals(MobileCore.AD_UNITS.STICKEEZ))
					if (ctx != null)
					MobileCore.showStickee(ctx);
			}
		});
		} catch (Exception e) {
		}
		
		}
	}
	
	public static void triggerInnerAdsBilling(Activity activity) {
		Intent intent = new Intent(activity, BillingActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * A successful payment persists ads-off before the toast; either way the user is sent to the
	 * album list.
	 */
	public static void triggerInnerAdsBillingCallback(Activity activity, boolean paymentSuccess) {
		
		if (paymentSuccess) {
			turnAdsOff();
			Utils.toastCenter(activity, "Payment success");
		} else {
			Utils.toastCenter(activity, "Payment failed");
		}
		
		// Go to Album List.
		Intent intent = new Intent(activity, AlbumListActivity.class);
		activity.startActivity(intent);
	}
}
