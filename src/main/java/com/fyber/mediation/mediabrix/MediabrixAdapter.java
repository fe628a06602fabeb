package com.fyber.mediation.mediabrix;

import android.app.Activity;

import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.d_2;
import com.fyber.utils.a_2;
import com.fyber.utils.c_2;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.Map;

/**
 * <p>
 * Main class of the Mediabrix Mediation Adapter. In charge of initializing the
 * MediaBrix API, retrieve network parameters, and handing out all of the
 * Fyber-specific instances for the SDK.
 * </p>
 */
@AdapterDefinition(name = "Mediabrix", version = "1.8.2-r1", apiVersion = 5, sdkFeatures = { "banners",
        "blended" })
public class MediabrixAdapter extends d_2 implements IAdEventsListener {

    /**
     * Network Adapter class name for logging purposes;
     */
    private static final String tag = MediabrixAdapter.class.getSimpleName();

    // Assigned only in a(Activity, Map), after all three parameters are present. Every
    // IAdEventsListener callback below forwards to it.
    private com.fyber.mediation.mediabrix.rv.a_2 rewardedVideoAdapter;

    @Override
    public String a() {
        return "Mediabrix";
    }

    @Override
    public String b() {
        // Must match the version in @AdapterDefinition. Keep both in step.
        return "1.8.2-r1";
    }

	@Override
	public com.fyber.ads.videos.b.a_2 c() {
		// Returns null until a(Activity, Map) has got past its parameter checks.
		return getRewardedVideoAdapter();
	}

	public com.fyber.mediation.mediabrix.rv.a_2 getRewardedVideoAdapter() {
		return rewardedVideoAdapter;
	}

	@Override
	public boolean a(final Activity activity,
			final Map<String, Object> parameters) {
		// Registration happens before the parameter checks, so this instance stays registered even
		// when start-up returns false.
		a_2.c(tag, "Starting MediaBrix mediation adapter...");

		// Register this adapter instance with the manager.
		com.fyber.mediation.mediabrix.a.a_2.a().a(this);

		// Retrieve the network specific parameters from the parameters map.
		final String appId = a(parameters, "SPMediabrixAppId",
				String.class);
		final String baseUrl = a(parameters,
				"SPMediabrixBaseURL", String.class);
        // Required like the app id and base URL: without it, start-up stops.
        String rescueZone = a(parameters,
                "SPMediabrixRescueZone", String.class);

		//Checking the validity of params
		if (c_2.a(appId)) {
			a_2.d(tag,
					"'tMediaBrixAppId' is empty. Adapter won't start");
			// Returning false here leaves rewardedVideoAdapter unset, so c() keeps returning null.
			return false;
		}

		if (c_2.a(baseUrl)) {
			a_2.d(tag,
					"'tMediaBrixBaseUrl' is empty. Adapter won't start");
			return false;
		}

        if (c_2.a(rescueZone)) {
            a_2.d(tag,
                    "'tMediaBrixRescueZone' is empty. Adapter won't start");
            return false;
        }

		//Initializing video adapter
        rewardedVideoAdapter = new com.fyber.mediation.mediabrix.rv.a_2(this, parameters);

		// Resume the MediaBrix API for this activity
		MediabrixAPI.getInstance().onResume(activity);
		// Initialize on the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // This instance is passed as the SDK's event listener, which routes every callback
                // below to rewardedVideoAdapter.
                MediabrixAPI.getInstance().initialize(activity, baseUrl, appId, MediabrixAdapter.this);
			}
		});
		// May return before initialize has run. The SDK reports completion later through
		// onStarted.
		return true;
	}

    // Only rewarded video is handed out. The interstitial and banner accessors return null.
    @Override
    public com.fyber.ads.interstitials.c.a_2<MediabrixAdapter> d() {
        return null;
    }

    @Override
    public com.fyber.ads.a.b.a_2<MediabrixAdapter> e() {
        return null;
    }

    @Override
    public void onAdClosed(String placementName) {
        rewardedVideoAdapter.onAdClosed(placementName);
    }

    @Override
    public void onAdReady(String placementName) {
        rewardedVideoAdapter.onAdReady(placementName);
    }

    @Override
    public void onAdRewardConfirmation(String placementName) {
        rewardedVideoAdapter.onAdRewardConfirmation(placementName);
    }

    @Override
    public void onAdShown(String placementName) {
        rewardedVideoAdapter.onAdShown(placementName);
    }

    @Override
    public void onAdClicked(String placementName) {
        rewardedVideoAdapter.onAdClicked(placementName);
    }

    @Override
    public void onAdUnavailable(String placementName) {
        rewardedVideoAdapter.onAdUnavailable(placementName);
    }

    @Override
    public void onStarted(String s) {
        rewardedVideoAdapter.onStarted(s);
        a_2.c(tag, "MediaBrix SDK started.");
    }
}
