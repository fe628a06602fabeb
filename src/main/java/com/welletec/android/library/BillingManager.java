/*
 * Adapts a BillingService to the request/response calls used by BillingBridge. Each request kind
 * (details, purchase, restore) allows one outstanding call at a time, tracked in fields guarded by
 * stateLock, and the service work itself is posted through RunLevelManager to run once it has
 * started. Service callbacks don't report directly. They queue Runnables under queueLock, and
 * pumpTask later drains them, reports to native code through bridge.a and clears the matching
 * pending state.
 */
package com.welletec.android.library;

import com.welletec.fatappframework.billing.BillingFactory;
import com.welletec.fatappframework.billing.BillingListener;
import com.welletec.fatappframework.billing.BillingService;
import com.welletec.fatappframework.billing.ProductData;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements BillingListener {

	private BillingBridge bridge = new BillingBridge(this);
	private BillingService service;
	
	private Object stateLock = new Object();
	private Object queueLock = new Object();
	
	final Runnable pumpTask = new Runnable() {
		public void run() {
			drainCallbacks();
		}
	};
	/**
	 * Filled by service callbacks on whichever thread the service calls them from and drained by
	 * pumpTask. It is only touched under queueLock.
	 */
	private ArrayList<Runnable> pendingCallbacks = new ArrayList<Runnable>();
	
	/**
	 * Construct the billing manager for the given key.
	 */
	public BillingManager(String key) {
		service = BillingFactory.create(this, key);
		// Queued listener callbacks are delivered once the manager thread reaches the running
		// level, and after that on every rendered frame (pumpTask is a FatApp sync task).
		RunLevelManager.postAfterRunning(pumpTask);
	}

	public Object getBridge() {
		return bridge;
	}
	
	boolean isInAppSupported() {
		return true;
	}
	
	boolean isSubscriptionSupported() {
		return true;
	}
	
	boolean hasPendingRequest() {
		synchronized (stateLock) {
			return pendingSkus != null || pendingSku != null || restoreRequested;
		}
	}
	
	private boolean setupRequested;
	void startSetup() {
		if (!setupRequested) {
			// setupRequested makes the service set up at most once per manager. The flag is read
			// and written outside stateLock.
			service.setup(0x1000A);
			setupRequested = true;
		}
	}
	
	private List<String> pendingSkus;
	boolean requestDetails(final List<String> skus, final int requestCode) {
		synchronized (stateLock) {
			// False tells the caller a details query is still outstanding. pendingSkus is cleared
			// only when the queued onProducts callback runs.
			if (pendingSkus != null) {
				return false;
			}
			pendingSkus = skus;
		}
		
		/* Making call on another thread */
		RunLevelManager.postAfterStart(new Runnable() {
			public void run() {
				service.queryProducts(skus, requestCode);
			}
		});

		return true;
	}
	
	private String pendingSku;
	boolean requestPurchase(final String sku) {
		synchronized (stateLock) {
			if (pendingSku != null) {
				return false;
			}
			pendingSku = sku;
		}
		
		/* Making call on another thread */
		RunLevelManager.postAfterStart(new Runnable() {
			public void run() {
				// A false return is routed through onPurchaseFailed, so native code hears of the
				// failure and pendingSku is cleared just as for a failure the service reports.
				if (!service.checkPurchase(sku)) {
					onPurchaseFailed(sku);
				}
			}
		});
		
		return true;
	}
	
	private boolean restoreRequested;
	boolean requestRestore() {
		synchronized (stateLock) {
			if (restoreRequested) {
				return false;
			}
			restoreRequested = true;
		}
		
		/* Making call on another thread */
		RunLevelManager.postAfterStart(new Runnable() {
			public void run() {
				// If the restore can't start, onInventoryDone frees restoreRequested at once.
				if (!service.restorePurchases()) {
					onInventoryDone();
				}
			}
		});
		
		return true;
	}
	
	@Override
	public void onSetupFinished(boolean success) {
		// not used
	}

	@Override
	public void onProducts(final ProductData[] products) {
		synchronized (queueLock) {
			pendingCallbacks.add(new Runnable() {
				public void run() {
					bridge.a(0, products, false);
					synchronized (stateLock) {
						pendingSkus = null;
					}					
				}
			});
		}
	}

	@Override
	public void onPurchaseFailed(final String sku) {
		synchronized (queueLock) {
			pendingCallbacks.add(new Runnable() {
				public void run() {
					// Only the SKU currently pending is reported. A stale or repeated failure for
					// another SKU is dropped.
					if (clearPendingSku(sku)) {
						bridge.a(2, sku, false);
					}					
				}
			});
		}
	}

	@Override
	public void onPurchaseCancelled(final String sku) {
		synchronized (queueLock) {
			pendingCallbacks.add(new Runnable() {
				public void run() {
					if (clearPendingSku(sku)) {
						bridge.a(1, sku, false);
					}
				}
			});
		}
	}

	@Override
	public void onPurchaseStatus(final String sku, final boolean owned) {
		synchronized (queueLock) {
			pendingCallbacks.add(new Runnable() {
				public void run() {
					// Status is reported even for a SKU that isn't pending, as during a restore.
					// The pending purchase is cleared afterwards only if the SKU matches.
					bridge.a(3, sku, owned);
					clearPendingSku(sku);					
				}
			});
		}
	}
	
	@Override
	public void onInventoryDone() {
		// Unlike the other callbacks this one isn't queued. It just frees the restore slot so
		// requestRestore can be accepted again.
		synchronized (stateLock) {
			restoreRequested = false;
		}
	}
	
	@Override
	public void onItemUnowned(String sku) {
	}

	@Override
	public void onItemOwned(String sku) {
	}
	
	private boolean clearPendingSku(String sku) {
		boolean cleared = false;
		synchronized (stateLock) {
			if (pendingSku != null && pendingSku.equals(sku)) {
				pendingSku = null;
				cleared = true;
			}
		}
		return cleared;
	}
	
	private void drainCallbacks() {
		synchronized (queueLock) {
			// Callbacks run while queueLock is held, so a service callback that tries to enqueue
			// waits until the drain ends. remove(0) keeps arrival order.
			while (!pendingCallbacks.isEmpty()) {
				pendingCallbacks.remove(0).run();
			}
		}
	}

}
