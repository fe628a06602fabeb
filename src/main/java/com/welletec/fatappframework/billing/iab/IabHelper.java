/*
 * Wraps the billing service's bundle-based API. startSetup binds to the service and, on the
 * worker, checks in-app and subscription support before storing the connection. Inventory queries
 * and consumes then run on that worker and post to the main handler. The purchase flow starts on
 * the caller's thread and finishes when the activity forwards its result to handleActivityResult.
 * Any service call made before setup succeeds, or after a disconnect, fails as a remote exception.
 */
package com.welletec.fatappframework.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-app billing v3 through the Play billing service. The async calls run one at a time on a
 * worker thread and report on the main thread. Every purchase must carry a valid signature for
 * the public key given to the constructor; one without (or with no key) is rejected.
 */
public class IabHelper {

	/**
	 * Codes that the service returns; the negative IABHELPER_ codes below come from this class
	 * alone.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * The version passed to every service call; setup fails unless the service supports it for
	 * in-app items.
	 */
	static final int API_VERSION = 3;
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnSetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		/** inv is null unless result is a success. */
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnPurchaseFinishedListener {
		/** info is null unless result is a success. */
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		/** results.get(i) is the outcome for purchases.get(i). */
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context context;
	private final String packageName;
	private final String signatureBase64;
	/**
	 * Every listener is called through this handler, and so on the main thread, except the
	 * immediate answers of launchPurchaseFlow and handleActivityResult.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single daemon thread: async calls queue up and run in submission order, and the thread
	 * does not keep the process alive.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IabHelper");
			t.setDaemon(true);
			return t;
		}
	});

	private boolean debugLog;
	private String debugTag = "IabHelper";

	/**
	 * Set only after setup confirms in-app support, and cleared on disconnect; service() turns
	 * null into a RemoteException.
	 */
	private volatile IInAppBillingService service;
	/**
	 * Written by setup; queryInventoryAsync skips both subscription steps while this is false.
	 */
	private volatile boolean subscriptionsSupported;

	/* The purchase flow waiting for its activity result; main thread only. */
	private int purchaseRequestCode;
	/**
	 * Non-null only while a flow is pending. handleActivityResult clears it before reporting, so
	 * each flow answers once.
	 */
	private OnPurchaseFinishedListener purchaseListener;

	/**
	 * @param base64PublicKey The app's base64 X.509 RSA public key that purchases are signed with.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept when there is one, so the service binding does not hold
		// on to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.packageName = context.getPackageName();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	/**
	 * Binds to the billing service and checks that it supports billing v3 for in-app items.
	 */
	public void startSetup(final OnSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface can yield null, which setup treats as billing unavailable.
				final IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
				// The support checks are remote calls, so they run on the worker instead of the
				// main thread that delivers onServiceConnected.
				worker.execute(new Runnable() {
					@Override
					public void run() {
						IabResult result;
						try {
							int response = connected == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
									: connected.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
							if (response == BILLING_RESPONSE_RESULT_OK) {
								// Subscriptions are checked only after in-app billing is OK. A
								// failed subscription check still leaves setup successful, with
								// subscriptionsSupported false.
								subscriptionsSupported = connected.isBillingSupported(API_VERSION, packageName,
										ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
								// The service is published after subscriptionsSupported, so a
								// query that sees it set also sees the support flag.
								service = connected;
								result = new IabResult(response, "Setup successful.");
							} else {
								result = new IabResult(response, "Error checking for billing v3 support.");
							}
						} catch (RemoteException e) {
							result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
						}
						reportSetup(listener, result);
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later calls fail with a remote exception; nothing here binds again.
				service = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false the connection never fires, so the failure has to be
		// reported here.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			reportSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private void reportSetup(final OnSetupFinishedListener listener, final IabResult result) {
		logDebug("Setup finished: " + result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(result);
			}
		});
	}

	/**
	 * Queries the owned purchases and, when querySkuDetails is set, the details of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Four steps fill one inventory: in-app purchases, in-app details, subscription
				// purchases, subscription details. Each step runs only while the previous one
				// returned OK, and the first failing code becomes the result.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, ITEM_TYPE_INAPP, moreSkus);
					}
					if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
						response = queryPurchases(inv, ITEM_TYPE_SUBS);
					}
					if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported && querySkuDetails) {
						response = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSkus);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult done = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(done, done.isSuccess() ? inv : null);
					}
				});
			}
		});
	}

	/**
	 * Queries the owned purchases only.
	 */
	public void queryOwnedAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Starts the purchase flow for an in-app item; the outcome arrives through
	 * handleActivityResult, or at once if the flow cannot start.
	 * @param extraData The developer payload, returned in the purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			// Runs on the calling thread, so the remote getBuyIntent call blocks that thread.
			Bundle buy = service().getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buy);
			PendingIntent pending = buy.getParcelable(RESPONSE_BUY_INTENT);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item.");
			} else if (pending == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent.");
			} else {
				// The pending flow is stored before the intent is sent, because the result can
				// only be matched by this request code.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			// Clears the listener stored just before the failed send, so a stray result with this
			// code is not taken for this flow.
			purchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		logDebug("Purchase flow not started: " + result);
		// Called directly on the caller's thread, not posted.
		listener.onPurchaseFinished(result, null);
	}

	/**
	 * Hands the purchase flow's activity result to its listener.
	 * @return False if the result is not for a pending purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are left to the caller. A second result for the same code returns
		// false, because the listener is already cleared.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		// Missing data counts as an OK response, so the result code alone decides; with RESULT_OK,
		// the missing purchase data then gives BAD_RESPONSE.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
		Purchase purchase = null;
		IabResult result;
		if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel with an OK response code becomes USER_CANCELLED, while a service error code
			// is kept: a cancel carrying code 3 reports 3.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_USER_CANCELLED,
					"Purchase cancelled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data or signature in the result.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					// Purchases from this flow are always recorded as in-app items, the only type
					// launchPurchaseFlow asks for.
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker like every other service call here, and reports on the main
				// thread.
				final IabResult result = consume(purchase);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		});
	}

	public void consumeAllAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Results are added in purchase order, which keeps results.get(i) matched to
				// purchases.get(i); one failure does not stop the rest.
				final List<IabResult> results = new ArrayList<IabResult>(purchases.size());
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		});
	}

	private IInAppBillingService service() throws RemoteException {
		// Reads the volatile field once, so a disconnect between the check and the use cannot
		// return null.
		IInAppBillingService s = service;
		if (s == null) {
			throw new RemoteException("Billing service not connected");
		}
		return s;
	}

	/* Adds the purchases of itemType whose signatures check out; the others are rejected. */
	private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
		String continuationToken = null;
		do {
			// A null token asks for the first page. Each page's token asks for the next, until the
			// service returns none or an empty one.
			Bundle owned = service().getPurchases(API_VERSION, packageName, itemType, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
			ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// Data and signatures are matched by index, so lists of different sizes reject the
			// whole query.
			if (skus == null || data == null || signatures == null || data.size() != signatures.size()) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				// Entries that fail the signature check are logged and skipped; the query still
				// succeeds with the rest.
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					inv.addPurchase(new Purchase(itemType, data.get(i)));
				} else {
					Log.w(debugTag, "Purchase rejected, signature verification failed: " + data.get(i));
				}
			}
			continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continuationToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/* The service takes at most 20 SKUs per details request. */
	private int querySkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
		// Owned-only queries pass null and get OK without any remote call.
		if (skus == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		// For example, 45 SKUs go out as batches of 20, 20 and 5. The first non-OK batch ends the
		// query, and details already added stay in the inventory.
		for (int i = 0; i < skus.size(); i += 20) {
			Bundle query = new Bundle();
			query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
					new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
			Bundle details = service().getSkuDetails(API_VERSION, packageName, itemType, query);
			int response = getResponseCode(details);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			if (list == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (String json : list) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private IabResult consume(Purchase purchase) {
		String sku = purchase.getSku();
		// Subscriptions, and purchases without a token, fail here without any remote call.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type " + purchase.getItemType() + " can't be consumed.");
		}
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase of " + sku + " has no token.");
		}
		try {
			int response = service().consumePurchase(API_VERSION, packageName, purchase.getToken());
			logDebug("Consume " + sku + ": response " + response);
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Consumed " + sku + "." : "Error consuming " + sku + ".");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + sku + ".");
		}
	}

	/* A missing RESPONSE_CODE means OK. */
	private static int getResponseCode(Bundle bundle) {
		// A null bundle counts the same as a missing code.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		// Any Number is accepted; a value of any other type is treated as a bad response.
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/**
	 * True only if signature is a valid SHA1withRSA signature of data for the public key; no key,
	 * no signature or any error gives false.
	 */
	private boolean verifyPurchase(String data, String signature) {
		if (TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded on every call; a malformed key throws, is caught below, and gives
			// false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the purchase JSON exactly as received, so
			// the data must not be reformatted before this check.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			Log.w(debugTag, "Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}
}
