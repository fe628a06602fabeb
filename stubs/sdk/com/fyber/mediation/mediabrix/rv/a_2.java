package com.fyber.mediation.mediabrix.rv;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.b.c_2;
import com.fyber.mediation.mediabrix.MediabrixAdapter;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.Map;

/**
 * Stand-in for the MediaBrix mediation adapter's rewarded video adapter. MediabrixAdapter forwards
 * the MediaBrix events here: onStarted marks the SDK started, onAdReady and onAdUnavailable give the
 * availability answer, onAdShown uses up the ready video. A ready video is shown in the rescue zone.
 */
public class a_2 extends com.fyber.ads.videos.b.a_2<MediabrixAdapter> {
    private final String zone;

    public boolean started;
    private boolean ready;

    public a_2(MediabrixAdapter adapter, Map<String, Object> parameters) {
        super(adapter);
        zone = (String) parameters.get("SPMediabrixRescueZone");
    }

    @Override
    public void a(Context context) {
        a(ready ? c_2.Success : c_2.NoVideoAvailable);
    }

    @Override
    public void a(Activity activity) {
        if (ready) {
            MediabrixAPI.getInstance().show(activity, zone);
        } else {
            h();
        }
    }

    public void onStarted(String s) {
        started = true;
    }

    public void onAdReady(String placementName) {
        ready = true;
        a(c_2.Success);
    }

    public void onAdUnavailable(String placementName) {
        ready = false;
        a(c_2.NoVideoAvailable);
    }

    public void onAdShown(String placementName) {
        ready = false;
    }

    public void onAdClicked(String placementName) {
    }

    public void onAdRewardConfirmation(String placementName) {
    }

    public void onAdClosed(String placementName) {
    }
}
