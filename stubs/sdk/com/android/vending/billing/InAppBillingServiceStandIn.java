// Stand-in for the Play Store's in-app billing v3 service: it answers unpaid. It knows no products
// and holds no purchases unless a test adds them (addProduct, addPurchase), and its purchase flow
// is a pending intent for a purchase screen that does not exist here: the test feeds the result
// (cancelledResult() with Activity.RESULT_CANCELED is what a user leaving the screen gives). The
// purchase screen intent (ACTION_PURCHASE, package com.android.vending, request code 0) carries the
// extras "sku", "type" and "developerPayload"; PendingIntent.getActivity with FLAG_NO_CREATE finds it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

	/** Action of the purchase screen intent held by the buy intent. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context context;
	/** type ("inapp" / "subs") -> sku -> SKU details JSON */
	private final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
	/** type -> purchase token -> {sku, purchase data JSON, signature} */
	private final Map<String, Map<String, String[]>> purchases = new LinkedHashMap<String, Map<String, String[]>>();

	public InAppBillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** Makes the service know a product; json is its SKU details (productId, title, price...). */
	public synchronized void addProduct(String sku, String type, String json) {
		table(products, type).put(sku, json);
	}

	/** Makes the service hold a purchase; data is its purchase JSON (productId, purchaseToken...). */
	public synchronized void addPurchase(String type, String data, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(data);
		table(purchases, type).put(purchase.optString("purchaseToken"),
				new String[] {purchase.optString("productId"), data, signature});
	}

	/** The result a purchase screen gives when the user backs out of it. */
	public static Intent cancelledResult() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	private static <T> Map<String, T> table(Map<String, Map<String, T>> tables, String type) {
		Map<String, T> table = tables.get(type);
		if (table == null) {
			table = new LinkedHashMap<String, T>();
			tables.put(type, table);
		}
		return table;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static boolean known(int apiVersion, String type) {
		return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return known(apiVersion, type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (!known(apiVersion, type) || skus == null) {
			return response(5);
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			String json = table(products, type).get(sku);
			if (json != null) {
				details.add(json);
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!known(apiVersion, type)) {
			return response(5);
		}
		if (!table(products, type).containsKey(sku)) {
			return response(4);
		}
		for (String[] purchase : table(purchases, type).values()) {
			if (sku.equals(purchase[0])) {
				return response(7);
			}
		}
		Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		if (!known(apiVersion, type)) {
			return response(5);
		}
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// The continuation token is ignored and every held purchase of the type comes back in one
		// bundle with no INAPP_CONTINUATION_TOKEN, whereas the Play Store may split a long list
		// across calls.
		for (String[] purchase : table(purchases, type).values()) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (apiVersion != 3) {
			return 3;
		}
		return table(purchases, "inapp").remove(purchaseToken) != null ? 0 : 8;
	}
}
