// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): the
// products a query found.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no purchases, unlike the sample's Inventory.
 */
public class Inventory {
	private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	Inventory() {
	}

	/**
	 * Null when the product was not asked for.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
