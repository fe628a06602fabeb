package com.mediabrix.android.api;

/**
 * Stand-in for the MediaBrix SDK's event listener: the SDK started, and per placement an ad is
 * ready, unavailable, shown, clicked, rewarded or closed.
 */
public interface IAdEventsListener {
    void onStarted(String s);

    void onAdReady(String placementName);

    void onAdUnavailable(String placementName);

    void onAdShown(String placementName);

    void onAdClicked(String placementName);

    void onAdRewardConfirmation(String placementName);

    void onAdClosed(String placementName);
}
