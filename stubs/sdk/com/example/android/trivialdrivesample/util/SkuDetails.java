// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): one
// product and its price.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
	private String sku;
	private String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	/** The price as shown to the user, e.g. "$0.99". */
	public String getPrice() {
		return price;
	}
}
