/*
 * Holds one product's id, title, description and price for listeners.
 */
package com.welletec.fatappframework.billing;

import android.support.annotation.Keep;

@Keep
public class ProductData {
	public String mDescription;
	public String mPrice;
	public String mProduct;
	public String mTitle;
}
