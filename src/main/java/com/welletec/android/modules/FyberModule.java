/*
 * Sets up a Fyber handler for a config row named "fyber", whose second and third fields are the
 * app id and security token, and reports setup steps through sendStatus. It registers an
 * activity-result listener. The listener sends offer-wall returns to sendEnabled and passes video
 * and interstitial results to the handler's own result handlers. stop and setEnabled go to the
 * handler at fyberIndex.
 */
package com.welletec.android.modules;

import android.content.Intent;
import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.ActivityResultListener;

public class FyberModule extends ModuleBase {

	static public int fyberIndex;
	static public int admobIapIndex;

	@Override
	@Keep
	void init(String[][] config, boolean debug) {
		// One slot per config row; rows without a handler stay null, which dispatch cases 3 to 5
		// skip.
		handlers = new AdHandler[config.length];

		if ((fyberIndex = findIndex(config, "fyber")) >= 0) {
			final FyberHandler fyber = new FyberHandler(this, debug);
			handlers[fyberIndex] = fyber;
			String[] handlerConfig = config[fyberIndex];
			String appId = handlerConfig[1];
			String securityToken = handlerConfig[2];

			if (debug) {
				com.fyber.utils.a_2.a(true);
			}

			// A RuntimeException from the setup chain is reported as STEP_ERROR rather than ending
			// init, and the listener below is registered either way.
			try {
				sendStatus(fyberIndex, STEP_START, appId + ", " + securityToken);
				com.fyber.a_2.a_3 setup = com.fyber.a_2.a(appId, AppContextHolder.activity)
						.b(securityToken).b();
				setup.a(false);
				setup.b(false);
				sendStatus(fyberIndex, STEP_SUCCESS, "Succeeded");
			} catch (RuntimeException e) {
				sendStatus(fyberIndex, STEP_ERROR, e.getLocalizedMessage());
			}

			AppContextHolder.lifecycle.addListener(new ActivityResultListener() {
				@Override
				public void onActivityResult(int request, int result, Intent data) {
					switch (request) {
						case FyberHandler.REQUEST_OFFER_WALL:
							// A return from the offer wall reports enabled whatever the result
							// code.
							sendEnabled(true);
							break;
						case FyberHandler.REQUEST_VIDEO:
							fyber.videoResultHandler.onActivityResult(request, result, data);
							break;
						case FyberHandler.REQUEST_INTERSTITIAL:
							fyber.interstitialResultHandler.onActivityResult(request, result, data);
							break;
						default:
							break;
					}
				}
			});

		}

		if ((admobIapIndex = findIndex(config, "admob_iap")) >= 0) {
			String appId = config[admobIapIndex][1];
		}
	}

	@Override
	void stop() {
		((FyberHandler) handlers[fyberIndex]).stop();
	}

	@Override
	void setEnabled(final boolean enabled) {
		((FyberHandler) handlers[fyberIndex]).setEnabled(enabled);
	}
}
