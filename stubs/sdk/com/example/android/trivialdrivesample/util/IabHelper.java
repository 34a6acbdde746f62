// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): no store
// is reached. Setup succeeds, every product asked for is listed at one price, and a purchase ends
// unpaid; only setPurchaseAnswerForTest, called by a test, makes the next one paid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";

	/** The price every product is listed at. */
	static final String PRICE = "$0.99";

	private static boolean nextPurchasePaid = false;

	/** Answers go to the main thread, after the caller has returned, as the store's would. */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed = false;
	private int purchaseRequestCode = -1;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Unlike the sample's IabHelper, which checks each purchase's signature with this key, the
	 * stub ignores the key.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		Log.d(TAG, "created for " + ctx.getPackageName());
	}

	/**
	 * For tests only: paid = true makes the next purchase flow end paid. It is used up by that
	 * purchase; afterwards purchases end unpaid again.
	 */
	public static synchronized void setPurchaseAnswerForTest(boolean paid) {
		nextPurchasePaid = paid;
	}

	private static synchronized boolean takePurchaseAnswer() {
		boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		return paid;
	}

	/**
	 * Unlike the sample's helper, a second setup is not refused with IllegalStateException.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	/**
	 * With querySkuDetails, the inventory holds details for each product in moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				inv.addSkuDetails(new SkuDetails(sku, PRICE));
			}
		}
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
			}
		});
	}

	/**
	 * There is no check that setup is done or that another operation is running, though either
	 * makes the sample's helper throw IllegalStateException.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		final IabResult result;
		final Purchase purchase;
		if (takePurchaseAnswer()) {
			result = new IabResult(IabResult.OK, "Purchase successful.");
			purchase = new Purchase(sku, extraData);
		} else {
			result = new IabResult(IabResult.FAILED, "Purchase not paid: " + sku);
			purchase = null;
		}
		Log.d(TAG, "purchase of " + sku + ": " + result);
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * The purchase flow answers by itself, so a result for its request code needs no more work
	 * and is claimed; any other result is left to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == purchaseRequestCode;
	}

	/**
	 * Answers not yet given are dropped.
	 */
	public void dispose() {
		disposed = true;
	}

	private void answer(final Runnable r) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) {
					r.run();
				}
			}
		});
	}
}
