// Stand-in for the Play Store's in-app billing v3 service interface (IInAppBillingService, as AIDL
// generates it): only the calls IabHelper makes. Stub.asInterface hands back an in-process service
// (such as InAppBillingServiceStandIn); there is no proxy for a service in another process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		/**
		 * No onTransact is overridden, unlike the AIDL-generated Stub, so calls that arrive
		 * through transact never reach these methods; only direct in-process calls do.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Null for a null binder or one that holds no in-process service. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
