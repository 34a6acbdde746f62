/*
 * Keeps per-install user data in SharedPrefs behind static getters and setters: email, full name,
 * user id, device token, token status, upload interval and battery threshold. Getters treat a
 * missing or placeholder value as unset and fall back to a default, a derived value or a newly
 * generated one, sometimes saving it. A static field holds the last dialog so it can be cancelled
 * later. The RATE_INDUCER_COUNTER preference drives both the rating dialog and the ad-removal
 * prompt: rating or declining sets it to -1, which stops the prompt counting.
 */
package com.drabezo.mobileapp.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

/**
 * Static helpers kept in SharedPrefs for the user's identity, the device token, upload limits, the
 * last open dialog, and the rating and ad-removal prompts.
 */
public class UserService {
	public static Long INTERVAL1 = 3600L;
	public static Long INTERVAL2 = 10800L;
	public static Long INTERVAL3 = 4294967296L;
	public static Long PERCENTAGE1 = 30L; 
	public static Long PERCENTAGE2 = 60L; 
	public static Long PERCENTAGE3 = 90L; 

	private static DialogInterface dialog;

	
	
	/**
	 * A stored value is returned only if it passes Utils.isEmail; otherwise the account lookup
	 * result is returned without being saved. When nothing is stored, the lookup result is saved.
	 */
	public static  String getUserEmail() {
        Context ctx = DrabeZoApp.ctx;

		String email = SharedPrefs.getString(SharedPrefs.PREF_EMAIL);
        if (email != null) {
            if (Utils.isEmail(email)) return email;
            else return getUserEmailFromAccounts(ctx);
        } else {
            email = getUserEmailFromAccounts(ctx);
            SharedPrefs.putString(SharedPrefs.PREF_EMAIL, email);
        }

        return email;
	}

    public static void setUserEmail(String email) {
        SharedPrefs.putString(SharedPrefs.PREF_EMAIL, email);
    }


    /**
     * A stored 0 counts as unset, so the two-hour default applies; AlarmManager.INTERVAL_HOUR is
     * in milliseconds, giving 7200000.
     */
    public static long uploadManagerInterval(Context ctx){
        Long savedInterval = SharedPrefs.getLong(SharedPrefs.UPLOAD_MANAGER_INTERVAL);

        if (savedInterval != 0) {
            return savedInterval;
        }

        return AlarmManager.INTERVAL_HOUR*2;
    }

    public static float batteryRequiredForUpload(Context ctx){

        if (Config.isDevMode()) {
            // lower threshold to 0% when in dev mode
            return 0;
        }

        // The threshold is stored as a whole percent and read as a float so the division keeps the
        // fraction, e.g. 70 becomes 0.7, the same scale as the default.
        float savedBatteryPct = SharedPrefs.getLong(SharedPrefs.MIN_BATTERY_FOR_UPLOAD_MANAGER);

        if (savedBatteryPct != 0) {
            return savedBatteryPct / 100;
        }

        // default threshold for photo uploading
        return 0.7f;
    }

    public static void setUserFullName(Context ctx, String fullname) {
        SharedPrefs.putString(SharedPrefs.USER_FULL_NAME, fullname);
    }

    public static String getUserFullName(Context ctx){
        String fullname = SharedPrefs.getString(SharedPrefs.USER_FULL_NAME);

        if (fullname == null) fullname = "";

		return fullname;
	}

    public static void setUploadManagerInterval(Context ctx, Long interval){
        SharedPrefs.putLong(SharedPrefs.UPLOAD_MANAGER_INTERVAL, interval);
    }

    public static void setBatteryRequiredForUpload(Context ctx, Long min){
        SharedPrefs.putLong(SharedPrefs.MIN_BATTERY_FOR_UPLOAD_MANAGER, min);
    }

	/**
	 * A null token, "000" in any case, or one shorter than two characters counts as missing. Only
	 * then, and only if generateIfNotExist is true, is a new token made and saved; otherwise that
	 * value is returned as is.
	 */
	public static String getDeviceToken(boolean generateIfNotExist){

		String token = SharedPrefs.getString(SharedPrefs.SERVER_TOKEN);
		
		if( (token==null) || token.equalsIgnoreCase("000") || token.length() < 2){
			if(generateIfNotExist) {
				token = randomizeNewToken();
			}
		}
		return token;
	}

	public static String randomizeNewToken(){
		Random r = new SecureRandom();
		// The two base-32 parts have no separator between them. The random part has at most 6
		// digits, because 32^6 > 10^9.
		String token = "t_"	+ Long.toString(Calendar.getInstance().getTimeInMillis(), 32) + Long.toString(r.nextInt(1000000000), 32);
		// Saving here lets later getDeviceToken calls return this token instead of making another.
		SharedPrefs.putString(SharedPrefs.SERVER_TOKEN, token);
		return token;	
	}

    public static void setDeviceToken(String token){

        SharedPrefs.putString(SharedPrefs.SERVER_TOKEN, token);

    }

	
	/**
	 * Only one dialog is tracked; a new one replaces the reference without closing the old.
	 */
	public static void setLastDialog(DialogInterface d){
		dialog = d;
	}
	
	/**
	 * An exception from cancel is swallowed, and the reference then stays set.
	 */
	public static void closeLastDialog(){
		try{
			if(dialog!=null){
				dialog.cancel();
				dialog = null;
			}
		}catch (Exception e) {
			
		}
	}

	
	/**
	 * Uses the same missing-value test as getDeviceToken. With an email, the id is its MD5 and is
	 * not saved here, so it is derived on each call until setUserId or resetUserId stores one;
	 * without an email, a random base-32 id below 10^9 is made and saved.
	 */
	public static String getUserId(){
		String userId = SharedPrefs.getString(SharedPrefs.USER_ID);
		if (userId == null || userId.equalsIgnoreCase("000") || userId.length() < 2) {
            String email = getUserEmail();
            if (email != null) {
                userId = Utils.md5(email);
            } else {
                Random r = new Random();
                userId = Integer.toString(r.nextInt(1000000000), 32);
		        SharedPrefs.putString(SharedPrefs.USER_ID, userId);
            }
        }
		return userId;	
	}

    public static void setUserId(String userId){
        SharedPrefs.putString(SharedPrefs.USER_ID, userId);
    }

    /**
     * Unlike getUserId, an available email always replaces the stored id with its MD5, even a
     * valid one. Without an email the stored id is kept whatever its value, and a random one is
     * made only when none is stored.
     */
    public static String resetUserId(Context ctx) {
        String userId = SharedPrefs.getString(SharedPrefs.USER_ID);
        String email = getUserEmail();
        if (email != null) {
            userId = Utils.md5(email);
            SharedPrefs.putString(SharedPrefs.USER_ID, userId);
        } else if (userId == null) {
            Random r = new Random();
            userId = Integer.toString(r.nextInt(1000000000), 32);
            SharedPrefs.putString(SharedPrefs.USER_ID, userId);
        }

        return userId;
    }

    public static String getUserEmailFromAccounts(Context ctx) {
        return null;
    }

    public static void setTokenStatus(int tokenStatus) {
        SharedPrefs.putInt(SharedPrefs.TOKEN_STATUS, tokenStatus);
    }

    public static int getTokenStatus() {
        // 999 marks a status never set, so it can be told apart from a stored 0.
        return !SharedPrefs.containsKey(SharedPrefs.TOKEN_STATUS) ? 999 : SharedPrefs.getInt(SharedPrefs.TOKEN_STATUS);
    }

    public static void rateUsNow(final Context ctx) {
		// custom dialog
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.rate_us);
		dialog.setCanceledOnTouchOutside(true);

		RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rate_us_rating_bar);
		final Button rateNow = (Button) dialog.findViewById(R.id.rate_now);
		final Button rateLater = (Button) dialog.findViewById(R.id.rate_later);
		final Button rateNever = (Button) dialog.findViewById(R.id.rate_never);	
		
		final View.OnClickListener fiveStars = new View.OnClickListener() {
			public void onClick(View v) {
                // -1 marks the rating as done, which also stops suggestAdsRemoval from counting.
                SharedPrefs.putInt(SharedPrefs.RATE_INDUCER_COUNTER, -1);
                Utils.toast(ctx, R.string.thank_you);
				dialog.dismiss();

				Utils.openOurPlayStoreListing(ctx);
                Utils.toast(ctx, R.string.rate_us_on_play_store);
			}
		};
		
		final View.OnClickListener lessThan5Stars = new View.OnClickListener() {
			public void onClick(View v) {
                SharedPrefs.putInt(SharedPrefs.RATE_INDUCER_COUNTER, -1);
                Utils.toast(ctx, R.string.thank_you);
				dialog.dismiss();
				Utils.sendFeedback(ctx);
			}
		};
		
        // show the rate button once a rating is chosen; 5 stars lead to the store, less to feedback
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Any rating above zero leaves rate-now as the only button; going back to zero
				// restores later and never.
				if(rating>0){
					rateNow.setVisibility(View.VISIBLE);
					rateLater.setVisibility(View.GONE);
					rateNever.setVisibility(View.GONE);
				}else{
					rateNow.setVisibility(View.GONE);
					rateLater.setVisibility(View.VISIBLE);
					rateNever.setVisibility(View.VISIBLE);
				}
				
				// The listener is swapped on every change, so the last rating counts: 4.5 sends
				// feedback, 5 opens the store listing.
				if(rating<5){
					rateNow.setOnClickListener(lessThan5Stars);
				}else{
					rateNow.setOnClickListener(fiveStars);
				}
				
			}
		});

		
		rateLater.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Only closes the dialog; the counter is untouched, so the ad prompt keeps
				// counting.
				dialog.dismiss();
			}
		});
		
		rateNever.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// never again
				SharedPrefs.putInt(SharedPrefs.RATE_INDUCER_COUNTER, -1);
				dialog.dismiss();
			}
		});
		
		
		dialog.show();
	}

    /**
     * Does nothing, not even counting, while ads are off. Otherwise each call adds one to the
     * saved counter and shows the dialog when the count is a multiple of the interval: from a
     * stored 24 the next call makes 25 and shows it.
     */
    public static void suggestAdsRemoval(final Activity ctx) {

        if (!AdService.isAdsActive()) {
            return;
        }
        int induceInterval = 25;

        if (Config.isDevMode()) {
            induceInterval = 3;
        }

        int induceCounter = SharedPrefs.getInt(SharedPrefs.RATE_INDUCER_COUNTER);

        if(induceCounter==-1)
            return; // rateUsNow already done

        induceCounter++;

        SharedPrefs.putInt(SharedPrefs.RATE_INDUCER_COUNTER, induceCounter);

        if ( (induceCounter % induceInterval)==0 ) {
            triggerAdsDialog(ctx);
        }
    }

    private static void triggerAdsDialog(final Activity ctx) {

        // Yes starts the in-app billing flow for removing ads; No has no listener and just closes
        // the dialog.
        new AlertDialog.Builder(ctx)
                .setTitle("Remove Ads from DrabeZo")
                .setMessage("Do you want to remove ads?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AdService.triggerInnerAdsBilling(ctx);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

}
