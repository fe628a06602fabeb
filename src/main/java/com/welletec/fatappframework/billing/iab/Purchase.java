/*
 * Parses one purchase's JSON into its SKU, developer payload and token, and tags it with the item
 * type the caller passes.
 */
package com.welletec.fatappframework.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase whose data the helper has checked against its signature.
 */
public class Purchase {

	private final String itemType;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.itemType = itemType;
		// productId is required: getString throws JSONException when it is missing, while the
		// optString reads below never throw and fall back to a default.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	/** IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS. */
	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
