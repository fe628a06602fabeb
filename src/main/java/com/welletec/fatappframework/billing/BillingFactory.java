package com.welletec.fatappframework.billing;

public final class BillingFactory {

	/**
	 * Create a BillingManager object. Use the listener object 
	 * to react to the billing service conditions.
	 * @param listener The application callback object.
	 * @param payloadPrefix Prefix of the developer payload sent with purchases.
	 * @return The BillingManager object that is used to access the billing service(s).
	 */
	public static BillingManager create(BillingListener listener, String payloadPrefix)
	{
		// BillingController is package-private, so this is the only way code outside the package
		// gets one.
		return new BillingController(listener, payloadPrefix);
	}
	
} // class BillingFactory
