package com.welletec.fatappframework.billing;

/**
 * Callbacks from BillingController.
 */
public interface BillingListener {
	
	/**
	 * Receive the details of the given products. Implies {@link #onSetupFinished(boolean)} has been
	 * called.

	 * @see ProductData
	 * @param products The list of products to inform the game about
	 */
	void onProducts(ProductData[] products);

	/**
	 * Purchase status 
	 */
	void onPurchaseStatus(String sku, boolean status);
	
	/**
	 *  Callback when the setup work for IAB3 is complete
	 * @param ready True if the service is ready to be used
	 */
	void onSetupFinished(boolean ready);
	/**
	 * Called when the product query fails.
	 * @param message The failure message
	 */
	void onItemOwned(String message);
	
	/**
	 * Called when a purchase check starts and when an owned SKU is handed for consumption.
	 */
	void onItemUnowned(String itemSKU);
	void onPurchaseCancelled(String itemSKU);
	/**
	 * Also called when the purchase flow cannot be started or the returned payload does not match.
	 */
	void onPurchaseFailed(String itemSKU);
	/**
	 * Called after a restore, even if the inventory query failed.
	 */
	void onInventoryDone();
} // interface BillingListener
