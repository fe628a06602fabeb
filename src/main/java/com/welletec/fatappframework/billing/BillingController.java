/*
 * Drives in-app billing through IabHelper and passes its results to a BillingListener. setup
 * stores the request code and registers a lifecycle listener. The helper is created on the first
 * resume, and once its setup succeeds, setupDone is set and any deferred queryProducts call is
 * replayed. queryProducts splits SKUs into ownedSkus, whose active purchases are consumed through
 * PurchaseQueue, and unownedSkus, whose purchases are only reported. checkPurchase,
 * restorePurchases and launchPurchase route found or new purchases by that split.
 */
package com.welletec.fatappframework.billing;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.welletec.fatappframework.AppFlags;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.iab.IabHelper;
import com.welletec.fatappframework.billing.iab.IabResult;
import com.welletec.fatappframework.billing.iab.Inventory;
import com.welletec.fatappframework.billing.iab.Purchase;
import com.welletec.fatappframework.billing.iab.SkuDetails;
import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BillingController implements BillingService {

	private final BillingListener listener;
	/**
	 * Prepended to the current uptime to form the developer payload that launchPurchase compares
	 * when the purchase finishes.
	 */
	private final String payloadPrefix;

	private int requestCode;

	/**
	 * Set only after the first successful helper setup; until then queryProducts defers, and
	 * checkPurchase and restorePurchases return false.
	 */
	private boolean setupDone;

	private IabHelper iabHelper;

	/**
	 * Indices below firstID in queryProducts go here, and the rest go to unownedSkus; nothing in
	 * this class removes entries, so the sets accumulate across calls.
	 */
	private Set<String> ownedSkus = new HashSet<String>(16);
	private Set<String> unownedSkus = new HashSet<String>(16);

	/**
	 * Holds the latest queryProducts call made before setup; a second early call overwrites the
	 * first, so only the latest is replayed.
	 */
	private List<String> pendingSkus; 
	private int pendingFirstId;

	/**
	 * Created on the first successful setup, so it exists whenever setupDone is true.
	 */
	private PurchaseQueue queue; 

	/**
	 * Constructor:
	 * @param listener application callback for billing
	 * @param payloadPrefix prefix of the developer payload sent with purchases
	 */
	BillingController(BillingListener listener, String payloadPrefix)
	{
		this.listener = listener;
		this.payloadPrefix = payloadPrefix;
	}

	@Override
	public void setup(final int requestCode) {
		this.requestCode = requestCode;

		// Hooks up our pass-through on-activity-result
		AppContextHolder.lifecycle.addListener(new LifecycleListener() {
			@Override
			public void onResume() {
				// iabHelper stays non-null after initHelper even if setup fails, so later resumes
				// do not create another helper.
				if (iabHelper == null)
				{
					initHelper();
				} // if (iabHelper == null)
			} // onResume

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (iabHelper != null) {
					iabHelper.handleActivityResult(requestCode, resultCode, data);
				}
			} // onActivityResult

		});
	}


	/**
	 * Set-up for IAB data
	 */
	private void initHelper()
	{
		String base64Key = FatAppProcess.getInstance().getStringValue(45654);
		
		// Create the helper, passing it our context and the public key to verify signatures with
		final IabHelper helper = new IabHelper(AppContextHolder.context, base64Key);

		// Enable debug logging in debug builds
		iabHelper = helper;
		if (AppFlags.enabled) {
			iabHelper.enableDebugLogging(true, "IABGoogle3-Helper");
		}

		iabHelper.startSetup(new IabHelper.OnSetupFinishedListener()
		{
			@Override
			public void onSetupFinished(IabResult result) {
				// A callback from a helper that is no longer stored in iabHelper is ignored.
				if (helper == iabHelper)
				{
					if (result.isSuccess())
					{
						if (AppFlags.enabled) {
							Log.d("IABGoogle3", "IAB setup succeeded.");
						}
					} else {
						if (AppFlags.enabled) {
							Log.d("IABGoogle3", "IAB setup failed: " + result);
						}	
					}

					// Setup failed: nothing more to do.
					if (!result.isSuccess())
					{
						return;
					} // if (!isSuccess)

					// Makes queue creation and onSetupFinished happen once, even if setup succeeds
					// again.
					if (!setupDone)
					{
						// The queue must exist before the replayed query, because its callback
						// enqueues purchases.
						queue = new PurchaseQueue();
						listener.onSetupFinished(true);
						// Must be set before the replay; otherwise queryProducts would only store
						// the SKUs in pendingSkus again.
						setupDone = true;
						if (pendingSkus != null)
						{
							queryProducts(pendingSkus, pendingFirstId);
							pendingSkus = null;
							pendingFirstId = 0;
						} // if (pendingSkus != null)
					} // if (!setupDone)

				} // if (helper == iabHelper)
			} // onSetupFinished

		}); // iabHelper.startSetup

	} // initHelper

	@Override
	public void queryProducts(final List<String> skus, final int firstID) {
		if (!setupDone)
		{
			pendingSkus = skus;
			pendingFirstId = firstID;
			return;
		} // if (!setupDone)

		// Requires 0 <= firstID <= skus.size(), or get throws; for example, skus [a, b, c] with
		// firstID 2 puts a and b in ownedSkus and c in unownedSkus, and firstID 0 makes all of
		// them unowned.
		for (int i = 0; i < firstID; i++) {
			ownedSkus.add(skus.get(i));
		}
		for (int i = firstID; i < skus.size(); i++) {
			unownedSkus.add(skus.get(i));
		}

		iabHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (AppFlags.enabled && !result.isSuccess()) {
					Log.d("IABGoogle3", "IAB queryInventoryAsync failed: " + result);
				}

				// Keeps the order of skus but holds only SKUs that have details in the inventory.
				List<ProductData> products = new ArrayList<ProductData>(skus.size());
				Set<Purchase> activePurchases = new HashSet<Purchase>(8);

				if (result.isSuccess())
				{
					for (String sku : skus) {
						ProductData product = new ProductData();
						SkuDetails details = inv.getSkuDetails(sku);
						if (details != null) {
							product.mProduct = details.getSku();
							product.mTitle = cleanTitle(details.getTitle());
							product.mDescription = details.getDescription();
							product.mPrice = details.getPrice();
							products.add(product);

							if (unownedSkus.contains(sku) && inv.hasPurchase(sku)) {
								// Purchase is active.
								listener.onPurchaseStatus(sku, false);
							}

							if (ownedSkus.contains(sku) && inv.hasPurchase(sku)) {
								// Purchase is active.
								activePurchases.add(inv.getPurchase(sku));
							}
						}
					}
				}

				// Also runs on failure with an empty set; processQueue then returns at once unless
				// earlier purchases are still pending.
				queue.enqueueAll(activePurchases);

				if (result.isSuccess())
				{
					listener.onProducts(products.toArray(new ProductData[products.size()]));	
				} else {
					// On failure the query message goes to onItemOwned and no products are
					// reported.
					listener.onItemOwned(result.getMessage());
				}
			} // onQueryInventoryFinished

			/*
			 * Convert the given title to better fit our UI elements: a trailing
			 * " (<application title>)" is removed.
			 * @param original Original title string.
			 * @return Converted string suitable for display.
			 */
			private String cleanTitle (String original)
			{
				// For example, "Gold Pack (My Game)" becomes "Gold Pack"; with no "(" lastIndexOf
				// gives -1 and the title is kept, and i > 0 keeps a title that starts with "("
				// unchanged while making charAt(i-1) valid.
				String title = original;
				if (title.endsWith(")"))
				{	// Pattern <title> (<app title>) - remove just the display name!
					int i = title.lastIndexOf("(");
					if (i > 0)
					{
						if (title.charAt (i-1) == ' ')
						{	// Trailing space - remove!
							i--;
						} // if (...
						title = title.substring(0, i);
					} // if (i > 0)
				} // if (title...
				return title;
			} // cleanTitle
			
		}); // iabHelper.queryInventoryAsync

	} // queryProducts

	@Override
	public boolean checkPurchase(final String sku) {
		if (!setupDone)
		{
			return false;
		} // if (!setupDone)

		if (AppFlags.enabled) {
			Log.d("IABGoogle3", "Starting check for unobserved purchase");
		}
		// Called for the SKU before the inventory query starts, whatever the query finds.
		listener.onItemUnowned(sku);

		// Look for an existing purchase before starting the purchase flow.
		iabHelper.queryOwnedAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				boolean ok = result.isSuccess();

				if (AppFlags.enabled && !ok) {
					Log.d("IABGoogle3", "IAB queryInventoryAsync failed: " + result);
				}

				if (ok) {
					if (inv.hasPurchase(sku)) {
						if (AppFlags.enabled) {
							Log.d("IABGoogle3", "Detected existing purchase - not starting purchase flow");
						}
						// A SKU never passed to queryProducts is in neither set, so an existing
						// purchase of it triggers no listener call.
						if (unownedSkus.contains(sku)) {
							listener.onPurchaseStatus(sku, false);
						}

						if (ownedSkus.contains(sku)) {
							queue.enqueue(inv.getPurchase(sku));
						}
					} else if (!launchPurchase(sku)) {
						listener.onPurchaseFailed(sku);
					}
				} else {
					listener.onPurchaseFailed(sku);
				}
			}
		});
		return true;
	} // checkPurchase

	@Override
	public boolean restorePurchases() {
		if (!setupDone)
		{
			return false;
		} // if (!setupDone)

		iabHelper.queryOwnedAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				boolean ok = result.isSuccess();

				if (AppFlags.enabled && !ok) {
					Log.d("IABGoogle3", "IAB queryInventoryAsync failed: " + result);
				}

				// Stays empty when the query fails, but onInventoryDone is still called after
				// enqueueAll.
				Set<Purchase> activePurchases = new HashSet<Purchase>(8);

				if (ok) {

					for (String sku : unownedSkus) {
						if (inv.hasPurchase(sku)) {
							listener.onPurchaseStatus(sku, false);
						}
					}

					for (String sku : ownedSkus) {
						if (inv.hasPurchase(sku)) {
							activePurchases.add(inv.getPurchase(sku));
						}
					}
				} 

				queue.enqueueAll(activePurchases);

				listener.onInventoryDone();	            
			} // onQueryInventoryFinished
		});
		return true;

	} // restorePurchases

	private boolean launchPurchase(final String sku) {
		if (!setupDone)
		{
			return false;
		} // if (!setupDone)

		// The payload is the prefix followed by the current uptime.
		final String developerPayload = payloadPrefix + SystemClock.uptimeMillis();
		
		if (AppFlags.enabled) {
			Log.d("IABGoogle3", "IAB launch purchase flow:");
			Log.d("IABGoogle3", "  Activity: " + AppContextHolder.activity);
			Log.d("IABGoogle3", "  Item: " + sku);
			Log.d("IABGoogle3", "  RequestCode: " + requestCode);
		}
		// The payload is passed to the helper and compared in the callback; for a prefix "p" and
		// uptime 12345 it is "p12345".
		iabHelper.launchPurchaseFlow(AppContextHolder.activity, sku, requestCode, new IabHelper.OnPurchaseFinishedListener() {

			@Override
			public void onPurchaseFinished(IabResult result, Purchase info) {

				if (result.isSuccess()) {

					// Only the exact payload of this launch confirms the purchase; a mismatch is
					// reported through onPurchaseFailed.
					if (info.getDeveloperPayload().equals(developerPayload))
					{	// Confirmed purchase. Check if this is an auto-consume item...

						// Owned SKUs get their status true from finishPurchase after consumption;
						// other SKUs get it here directly.
						if (ownedSkus.contains(sku)) {
							queue.enqueue(info);
						} else {
							listener.onPurchaseStatus(sku, true);	
						}
												
					}
					else 
					{	// Not good - developer payload doesn't match!
						if (AppFlags.enabled) {
							Log.d("IABGoogle3", "Purchase developerPayload does not match:");
	                        Log.d("IABGoogle3", " " + info.getDeveloperPayload() + " vs. " + developerPayload);
						}
						listener.onPurchaseFailed(sku);
					}
				}
				else {

					if (AppFlags.enabled && !result.isSuccess()) {
						Log.d("IABGoogle3", "Error purchasing: " + result);
					}

					// Both the helper's own cancel code and the billing response cancel code map
					// to onPurchaseCancelled.
					switch (result.getResponse())
					{
					case IabHelper.IABHELPER_USER_CANCELLED:
					case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
						// Cancelled.
						listener.onPurchaseCancelled(sku);
						break;
					default:
						// Any other error.
						listener.onPurchaseFailed(sku);
						break;
					}

				}

			} // onPurchaseFinished

		}, developerPayload);
		return true;
	} // launchPurchase

	/**
	 * Keeps at most one consume request outstanding: activePurchases is non-empty exactly while a
	 * request is in flight. New purchases wait in pendingPurchases, and queuedSkus stops the same
	 * SKU from entering twice.
	 */
	private class PurchaseQueue
	{
		Set<String> queuedSkus = new HashSet<String>();
		Set<String> processingSkus = new HashSet<String>();
		Set<String> cancelledSkus = new HashSet<String>();

		Set<Purchase> pendingPurchases = new HashSet<Purchase>();
		Set<Purchase> activePurchases = new HashSet<Purchase>();

		void enqueueAll(Set<Purchase> purchases)
		{
			for (Purchase purchase: purchases)
			{
				String sku = purchase.getSku();
				// processingSkus stops repeated queries or restores from calling onItemUnowned
				// again for a SKU still being handled; enqueue checks only queuedSkus.
				if (!processingSkus.contains(sku))
				{
					listener.onItemUnowned(purchase.getSku());
					processingSkus.add(sku);
					if (!queuedSkus.contains(sku))
					{
						pendingPurchases.add(purchase);
						queuedSkus.add(purchase.getSku());
					}
				}
			}

			// Called once after the loop, so all newly added purchases can go into a single batch.
			processQueue();
		}

		void enqueue(Purchase purchase)
		{
			String sku = purchase.getSku();
			if (!queuedSkus.contains(sku))
			{
				pendingPurchases.add(purchase);
				queuedSkus.add(sku);

				processQueue();
			}
		}

		private void finishPurchase(Purchase purchase, IabResult result)
		{
			String sku = purchase.getSku();
			// A SKU in cancelledSkus is only logged and gets no listener call.
			if (cancelledSkus.contains(sku)) {
				Log.d("IABGoogle3", "Cancelled purchase: " + sku);
			} else if (result.isSuccess()) {
				listener.onPurchaseStatus(sku, true);	
			} else {
				listener.onPurchaseFailed(sku);
			}
			// Clearing all three sets lets the same SKU be enqueued again later.
			cancelledSkus.remove(sku);
			processingSkus.remove(sku);
			queuedSkus.remove(sku);
		}

		// Consumes the pending purchases, one batch at a time.
		private void processQueue()
		{
			// While a consume is outstanding, purchases stay pending and are picked up by the
			// processQueue call in the completion callback.
			if (!activePurchases.isEmpty() || pendingPurchases.isEmpty())
			{
				return;
			}

			activePurchases.addAll(pendingPurchases);
			pendingPurchases.clear();
			// For example, three pending purchases go out in one consumeAllAsync call, and a
			// single purchase goes out through consumeAsync.
			if (activePurchases.size() > 1)
			{
				iabHelper.consumeAllAsync(new ArrayList<Purchase>(activePurchases), 
						new IabHelper.OnConsumeMultiFinishedListener() {
					@Override
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> result) {
						// Result i is paired with purchase i.
						for (int i = 0; i < purchases.size(); i++)
						{
							finishPurchase(purchases.get(i), result.get(i));	
						}
						// Cleared before processQueue, because a non-empty set would make
						// processQueue return without starting the next batch.
						activePurchases.clear();
						processQueue();
					}
				});
			} else
			{
				iabHelper.consumeAsync(activePurchases.iterator().next(), new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						finishPurchase(purchase, result);
						activePurchases.clear();
						processQueue();
					}
				});
			}
		}
	}

} // class BillingController
