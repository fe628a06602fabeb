/*
 * Lets native code drive billing. dispatch maps an operation number to a BillingManager call and
 * returns that call's boolean, and the native method a carries results back to native code.
 * Operation 3 copies the SKU array into a list and returns false for an empty array. Operation 6
 * and unknown numbers return false.
 */
package com.welletec.android.library;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

class BillingBridge {
	
	final BillingManager owner;
	
	BillingBridge(BillingManager owner) {
		this.owner = owner;
	}

	@Keep
	public boolean dispatch(int op, Object args, int id) {
		boolean result = false;
		switch (op) {
			case 0: // support for in-app products
				result = owner.isInAppSupported();
				break;
			case 1: // support for subscriptions
				result = owner.isSubscriptionSupported();
				break;
			case 2: // any pending request?
				result = owner.hasPendingRequest();
				break;
			case 3: // fetch product detail
				String[] skus = (String[]) args;
				if (skus.length > 0) {
					List<String> skusList = new ArrayList<String>(skus.length);
					for (String sku : skus) {
						skusList.add(sku);
					}
					result = owner.requestDetails(skusList, id);
				}
				break;
			case 4: // request purchase
				result = owner.requestPurchase((String) args);
				break;
			case 5: // inventory check
				result = owner.requestRestore();
				break;
			case 6: // start setup
				owner.startSetup();
				break;
		}
		return result;
	}
	
	public native void a(int op, Object obj, boolean result);
	
}
