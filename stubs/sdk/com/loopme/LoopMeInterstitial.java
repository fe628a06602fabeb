package com.loopme;

import android.app.Activity;

/**
 * Stand-in for the LoopMe SDK's interstitial for one activity and app key. There are no ads: load
 * reports failure to the listener unless a test has called setFill(true), in which case the
 * interstitial becomes ready and load reports success. show uses up a ready interstitial (shown
 * tells whether one was).
 */
public class LoopMeInterstitial {
    private static boolean fill;
    /** The interstitial created last, for tests. */
    public static LoopMeInterstitial lastCreated;

    private final String appKey;
    private Listener listener;
    private boolean ready;
    public boolean shown;

    /** Test hook: whether later loads are filled. */
    public static void setFill(boolean available) {
        fill = available;
    }

    public LoopMeInterstitial(Activity activity, String appKey) {
        this.appKey = appKey;
        lastCreated = this;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load(IntegrationType type) {
        ready = fill;
        if (listener == null) return;
        if (ready) {
            listener.onLoadSuccess(this);
        } else {
            listener.onLoadFail(this, "No ads found");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        shown = ready;
        ready = false;
    }

    /** Load results, which the class that sets itself as listener implements. */
    public interface Listener {
        void onLoadSuccess(LoopMeInterstitial interstitial);

        void onLoadFail(LoopMeInterstitial interstitial, String error);
    }
}
