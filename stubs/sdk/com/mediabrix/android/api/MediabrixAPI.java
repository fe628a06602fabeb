package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MediaBrix SDK's API: one instance; initialize keeps the event listener and reports
 * onStarted on the main thread. The stand-in has no ads: show reports the placement unavailable.
 */
public class MediabrixAPI {
    private static final MediabrixAPI instance = new MediabrixAPI();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IAdEventsListener listener;
    public Activity resumedActivity;

    public static MediabrixAPI getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public void initialize(Context context, String baseUrl, final String appId, final IAdEventsListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStarted(appId);
            }
        });
    }

    public void show(Activity activity, final String placementName) {
        final IAdEventsListener target = listener;
        if (target == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onAdUnavailable(placementName);
            }
        });
    }
}
