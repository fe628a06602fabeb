/*
 * Keeps two SKU-keyed maps that only code in this package fills, through the adders, and that
 * callers then read. A lookup for an unknown SKU gives null or false.
 */
package com.welletec.fatappframework.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details and owned purchases an inventory query found, by SKU.
 */
public class Inventory {

	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** Null when the store returned no details for the SKU. */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * A second entry with the same SKU replaces the first, so the last one added wins.
	 */
	void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}
}
