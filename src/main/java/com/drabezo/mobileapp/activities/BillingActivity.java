/*
 * Starts an in-app purchase of the ad-removal product as soon as the activity is created. onCreate
 * builds the billing helper and begins setup, and the setup callback queries inventory for two
 * product ids with this activity as listener. onQueryInventoryFinished logs the ad-removal price
 * and launches the purchase flow for that product. AdService receives the purchase outcome,
 * onActivityResult routes results back to the helper, and onDestroy disposes of it.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.services.AdService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillingActivity extends MainActivity implements IabHelper.QueryInventoryFinishedListener {
	// The helper object
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing_activity);

// Create the helper, passing it our context and the public key to verify signatures with
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		try {

			// Setup finishes asynchronously; exceptions thrown when starting setup or inside the
			// callback are logged and shown as a centered toast.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					try {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.e("com.drabezo.mobileapp.AlbumListActivity", "Problem setting up In-app Billing: " + result);
						}

						List<String> additionalSkuList = new ArrayList<String>();
						additionalSkuList.add("test_product");
						additionalSkuList.add("in_ads_removal");
						// true asks for product details as well as owned items for the listed ids.
						mHelper.queryInventoryAsync(true, additionalSkuList, BillingActivity.this);
					} catch (Exception e) {
						Log.e("BILLING.Activity", "Problem setting up In-app Billing: " + e.getMessage() + result);
						Utils.toastCenter(BillingActivity.this,"No-Ads feature will come soon!");
					}
				}
			});
		} catch (Exception e) {
			Log.e("BILLING.Activity", "Problem setting up In-app Billing: " + e.getMessage());
			Utils.toastCenter(BillingActivity.this,"No-Ads feature will come soon!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing and nulling the helper makes onActivityResult treat billing as gone
		// afterwards.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}


	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

		if (result.isFailure()) {
		} else {

			// The price is read only to be logged.
			String testProductPrice = inventory.getSkuDetails("in_ads_removal").getPrice();
			Log.d("com.drabezo.mobileapp.AlbumListActivity", " in_ads_removal costs " + testProductPrice);

			IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
					= new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result,
												  Purchase purchase) {
					// Only whether the purchase succeeded is passed on to AdService.
					AdService.triggerInnerAdsBillingCallback(mThis, result.isSuccess());
				}
			};

			String productId = inventory.getSkuDetails("in_ads_removal").getSku();
			// 10001 is the request code seen again in onActivityResult; the payload joins the
			// current time in milliseconds, user email and user id with underscores.
			mHelper.launchPurchaseFlow(this, productId, 10001, mPurchaseFinishedListener, Calendar.getInstance().getTimeInMillis() + "_" + UserService.getUserEmail() + "_" + UserService.getUserId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper == null) {
			// billing helper is gone

			Utils.toastCenter(BillingActivity.this,"No-Ads feature will come soon!");

		} else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results the helper does not claim go to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
