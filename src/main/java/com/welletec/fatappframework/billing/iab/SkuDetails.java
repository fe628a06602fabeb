/*
 * Parses one product's JSON into SKU, title, description and price strings, which cannot change
 * after construction.
 */
package com.welletec.fatappframework.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it (one entry of DETAILS_LIST).
 */
public class SkuDetails {

	private final String sku;
	private final String title;
	private final String description;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Only productId is mandatory; a missing title, description or price does not fail the
		// parse, but a missing id throws JSONException.
		sku = o.getString("productId");
		title = o.optString("title");
		description = o.optString("description");
		price = o.optString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
