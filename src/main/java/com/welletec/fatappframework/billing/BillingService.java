package com.welletec.fatappframework.billing;

import java.util.List;

/**
 * setup must be called first. The other calls only act after the helper finishes setting up, which
 * starts on an activity resume.
 */
public interface BillingService {

	/**
	 * Registers for activity callbacks; the billing helper is set up on resume and
	 * {@link BillingListener#onSetupFinished(boolean)} is called once it is ready.
	 * @param requestCode The request code used for the purchase flow.
	 */
	void setup(int requestCode);

	/**
	 * Query the billing service for the details of a number of SKUs. If setup has not
	 * finished yet, the query is deferred until it has.
	 * @param skus The item SKU strings that are required.
	 * @param firstID Active purchases of SKUs before this index are consumed; active
	 * purchases of the remaining SKUs are reported through
	 * {@link BillingListener#onPurchaseStatus(String, boolean)}.
	 */
	void queryProducts(List<String> skus, int firstID);

	/**
	 * Checks the inventory for an existing purchase of the given SKU. If none is found,
	 * the purchase flow is started.
	 * @param sku
	 * @return False if setup has not finished, true otherwise.
	 */
	boolean checkPurchase(String sku);
	
	/**
	 * Processes all active purchases of the queried SKUs, then calls
	 * {@link BillingListener#onInventoryDone()}.
	 * @return Return true if processing was started, false if setup has not finished.
	 */
	boolean restorePurchases();
	
} // interface BillingService
