package com.welletec.fatappframework.billing;

public final class BillingFactory {

	/**
	 * Create a BillingService object. Use the listener object 
	 * to react to the billing service conditions.
	 * @param listener The application callback object.
	 * @param payloadPrefix Prefix of the developer payload sent with purchases.
	 * @return The BillingService object that is used to access the billing service(s).
	 */
	public static BillingService create(BillingListener listener, String payloadPrefix)
	{
		// BillingController is package-private, so this is the only way code outside the package
		// gets one.
		return new BillingController(listener, payloadPrefix);
	}
	
} // class BillingFactory
