// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): a paid
// purchase of one product.
package com.example.android.trivialdrivesample.util;

/**
 * Unlike the sample's Purchase, offers no getters.
 */
public class Purchase {
	private String sku;
	private String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku + " (" + developerPayload + ")";
	}
}
