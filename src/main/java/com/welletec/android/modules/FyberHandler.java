/*
 * Bridges native ad calls to the ad SDK and reports every outcome back through the module.
 * Requests are posted to the main handler, and their callbacks store the returned intent per type
 * in ready. show then takes that intent out and starts it from the current activity, after which
 * the matching result listener answers. Three flags gate the work: active, enabled and stopped.
 * Once stopped is set, every late callback stays silent.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.AdRequester;
import com.fyber.requesters.RequestCallback;
import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.ActivityResultListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fyber ads for native code. Rewarded videos and interstitials are requested ahead (request) and
 * started later from the current activity (show); the offer wall is requested and started at once
 * (present). Each answer goes to native code through the module. Types other than the three below
 * are ignored.
 */
public class FyberHandler extends AdHandler {

	private static final String TAG = "FyberHandler";

	// Ad types named by native code.
	static final String TYPE_VIDEO = "video";
	static final String TYPE_INTERSTITIAL = "interstitial";
	static final String TYPE_OFFER_WALL = "offerwall";

	// Actions passed to sendFlag. A request reports whether an ad is ready, a show whether the ad
	// ran to its end.
	static final Integer ACTION_VIDEO_REQUEST = 0;
	static final Integer ACTION_VIDEO_SHOW = 1;
	static final Integer ACTION_INTERSTITIAL_REQUEST = 2;
	static final Integer ACTION_INTERSTITIAL_SHOW = 3;

	// Request codes of the ad activities. FyberModule routes their results: the offer wall's
	// re-enables the module, the others go to the two result handlers below.
	static final int REQUEST_OFFER_WALL = 0x00080100;
	static final int REQUEST_VIDEO = 0x00080101;
	static final int REQUEST_INTERSTITIAL = 0x00080102;

	private final FyberModule module;
	private final boolean debug;
	/**
	 * Identifies this handler in every sendFlag and sendStatus call; it is read once from
	 * FyberModule when the handler is built.
	 */
	private final Integer index = FyberModule.fyberIndex;

	/**
	 * The flags are volatile so that a change made on one thread is seen by the callbacks and
	 * posted runnables that read them on another.
	 */
	private volatile boolean active;
	private volatile boolean enabled = true;
	private volatile boolean stopped;

	private volatile String placementId;
	// The placement the last started video was shown for.
	private volatile String videoPlacement;
	// Level and cycle, sent with every request.
	private final Map<String, String> parameters = new ConcurrentHashMap<String, String>();
	// The intent of each type's ready ad.
	private final Map<String, Intent> ready = new ConcurrentHashMap<String, Intent>();

	/**
	 * A rewarded video ended. One that ran to its end is also reported as an event: value 1 (one
	 * reward), the type, and the placement it was shown for.
	 */
	final ActivityResultListener videoResultHandler = new ActivityResultListener() {
		@Override
		public void onActivityResult(int request, int result, Intent data) {
			if (stopped) return;
			// Only RESULT_OK counts as finished; any other code reports false and sends no event.
			boolean finished = result == Activity.RESULT_OK;
			module.sendFlag(index, ACTION_VIDEO_SHOW, finished);
			// videoPlacement was set by show just before the activity started.
			if (finished) module.sendEvent(1.0, TYPE_VIDEO, videoPlacement, true);
		}
	};

	/**
	 * An interstitial was closed.
	 */
	final ActivityResultListener interstitialResultHandler = new ActivityResultListener() {
		@Override
		public void onActivityResult(int request, int result, Intent data) {
			if (stopped) return;
			module.sendFlag(index, ACTION_INTERSTITIAL_SHOW, result == Activity.RESULT_OK);
		}
	};

	FyberHandler(FyberModule module, boolean debug) {
		this.module = module;
		this.debug = debug;
	}

	@Override
	void activate() {
		active = true;
	}

	@Override
	void deactivate() {
		active = false;
	}

	@Override
	void reset() {
		// Only forgets the stored intents. A request already in flight can still store a new
		// intent when it answers.
		ready.clear();
	}

	@Override
	boolean isAvailable() {
		// All three must hold. For example, after deactivate, request answers false at once and
		// show reports that nothing was shown.
		return active && enabled && !stopped;
	}

	/**
	 * The placement id of later requests; null or empty for the default placement.
	 */
	@Override
	void configure(String config) {
		placementId = config;
	}

	@Override
	void applyLevel(int level) {
		parameters.put("level", String.valueOf(level));
	}

	@Override
	void applyCycle(int cycle) {
		parameters.put("cycle", String.valueOf(cycle));
	}

	/**
	 * Answers through sendFlag; with no fill, or while unavailable, native code hears false.
	 */
	@Override
	void request(final String type) {
		final boolean video = TYPE_VIDEO.equals(type);
		if (!video && !TYPE_INTERSTITIAL.equals(type)) return;
		final Integer action = video ? ACTION_VIDEO_REQUEST : ACTION_INTERSTITIAL_REQUEST;
		// The old ready ad is dropped first, so a failed new request leaves nothing for show to
		// start.
		ready.remove(type);
		if (!isAvailable()) {
			module.sendFlag(index, action, false);
			return;
		}
		fetch(video ? AdFormat.REWARDED_VIDEO : AdFormat.INTERSTITIAL, new RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				log("available: " + type);
				// Answers that arrive after stop are dropped without storing the intent or telling
				// native code.
				if (stopped) return;
				ready.put(type, intent);
				module.sendFlag(index, action, true);
			}

			@Override
			public void onAdNotAvailable(AdFormat format) {
				log("not available: " + type);
				if (stopped) return;
				module.sendFlag(index, action, false);
			}

			@Override
			public void onRequestError(String description) {
				log("request error: " + description);
				if (stopped) return;
				// The status goes out before the false flag, so native code receives the error
				// description first.
				module.sendStatus(index, ModuleBase.STEP_ERROR, description);
				module.sendFlag(index, action, false);
			}
		});
	}

	/**
	 * Starts the type's ready ad. Without one (or while unavailable, or without an activity) native
	 * code hears at once that nothing was shown; otherwise the result handlers answer.
	 */
	@Override
	void show(final String type, String placement) {
		final boolean video = TYPE_VIDEO.equals(type);
		if (!video && !TYPE_INTERSTITIAL.equals(type)) return;
		// remove makes each ready ad single-use: a second show without a new request reports
		// false.
		final Intent intent = ready.remove(type);
		final Activity activity = AppContextHolder.activity;
		if (intent == null || activity == null || !isAvailable()) {
			module.sendFlag(index, video ? ACTION_VIDEO_SHOW : ACTION_INTERSTITIAL_SHOW, false);
			return;
		}
		log("show " + type + " for " + placement);
		// Stored before start so that the video result handler can report this placement.
		if (video) videoPlacement = placement;
		start(activity, intent, video ? REQUEST_VIDEO : REQUEST_INTERSTITIAL);
	}

	/**
	 * Requests the offer wall and starts it. When it cannot be shown native code hears that the
	 * module is disabled; its activity's result enables it again (FyberModule).
	 */
	@Override
	void present(String type) {
		// Unlike request, the offer wall is never kept in ready and has no availability check
		// here.
		if (!TYPE_OFFER_WALL.equals(type)) return;
		fetch(AdFormat.OFFER_WALL, new RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				Activity activity = AppContextHolder.activity;
				if (stopped) return;
				if (activity == null) {
					module.sendEnabled(false);
				} else {
					start(activity, intent, REQUEST_OFFER_WALL);
				}
			}

			@Override
			public void onAdNotAvailable(AdFormat format) {
				log("offer wall not available");
				if (!stopped) module.sendEnabled(false);
			}

			@Override
			public void onRequestError(String description) {
				log("offer wall request error: " + description);
				if (!stopped) module.sendEnabled(false);
			}
		});
	}

	/**
	 * Ends the handler for good: ready ads are dropped and later answers are not reported.
	 */
	void stop() {
		// Nothing in this class clears stopped again, so a stopped handler stays silent for good.
		stopped = true;
		ready.clear();
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void fetch(final AdFormat format, final RequestCallback callback) {
		// Whatever thread calls request or present, the SDK request itself is built and sent on
		// the main thread.
		AppContextHolder.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// placementId and the live parameters map are read when the runnable runs, so a
				// configure, applyLevel or applyCycle that lands before then is included.
				AdRequester.create(format, callback).withPlacementId(placementId).addParameters(parameters)
						.request(AppContextHolder.context);
			}
		});
	}

	private void start(final Activity activity, final Intent intent, final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	private void log(String message) {
		if (debug) Log.d(TAG, message);
	}
}
