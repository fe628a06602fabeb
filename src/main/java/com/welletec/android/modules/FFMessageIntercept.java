/*
 * Lets native code run the Chartboost interstitial location "ff_message" beside the app's own
 * Chartboost delegate. Native code calls runCommand to turn interception on and to check, show or
 * cache that interstitial. Once interception is on, wrapDelegate swaps the app's delegate for one
 * shared DelegateForwarder and stores the app's delegate in a static field. The forwarder handles
 * "ff_message" itself, reporting its events to native code through c. It passes other locations,
 * plus every more-apps, rewarded-video and in-play callback, to the app delegate when one is
 * stored.
 */
package com.welletec.android.modules;

import android.support.annotation.Keep;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class FFMessageIntercept {

    /**
     * App delegate stored by wrapDelegate; while it is null, the forwarder answers false to
     * should-questions and drops other events.
     */
    private static ChartboostDelegate delegate;
    private static ChartboostDelegate interceptor;

    /**
     * Only command 0 sets this, and nothing clears it, so command 0 must run before wrapDelegate
     * for interception to happen.
     */
    private static boolean intercepting = false;

    @Keep
    private static boolean runCommand(int command) {
        switch(command) {
            case 0:
                intercepting = true;
                return false;

            case 1:
                return Chartboost.hasInterstitial("ff_message");

            case 2:
                if (Chartboost.hasInterstitial("ff_message")) {
                    Chartboost.showInterstitial("ff_message");
                    return true;
                } else
                    return false;

            case 3:
                Chartboost.cacheInterstitial("ff_message");
                return true;
        }
        return false;
    }

    public static ChartboostDelegate wrapDelegate(ChartboostDelegate appDelegate) {
        if (intercepting) {
            // The forwarder is created once and reused; later calls only replace the stored app
            // delegate.
            if (interceptor == null) interceptor = new DelegateForwarder();
            delegate = appDelegate;
            return interceptor;
        }
        return appDelegate;
    }

    // Reports an event of the "ff_message" location to the native layer.
    private static native void c(int event);

    private static class DelegateForwarder extends ChartboostDelegate {

        @Override
        public void didInitialize() {
            if (delegate != null) delegate.didInitialize();

            // Once initialized, the forwarder requests the interstitial and turns on auto-caching.
            Chartboost.cacheInterstitial("ff_message");
            Chartboost.setAutoCacheAds(true);
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            // The "ff_message" location is always allowed; other locations follow the app delegate
            // and get false without one.
            return "ff_message".equals(location) || (delegate != null && delegate.shouldRequestInterstitial(location));
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return "ff_message".equals(location) || (delegate != null && delegate.shouldDisplayInterstitial(location));
        }

        @Override
        public void didDisplayInterstitial(String location) {
            // Event codes sent to c: 0 displayed, 1 cached, 2 load failed, 3 click not recorded, 4
            // dismissed or closed, 5 clicked.
            if ("ff_message".equals(location))
                FFMessageIntercept.c(0);
            else if (delegate != null) delegate.didDisplayInterstitial(location);
        }


        @Override
        public void didCacheInterstitial(String location) {
            if ("ff_message".equals(location))
                FFMessageIntercept.c(1);
            else if (delegate != null) delegate.didCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            if ("ff_message".equals(location))
                FFMessageIntercept.c(2);
            else if (delegate != null) delegate.didFailToLoadInterstitial(location, error);
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error)
        {
            if ("ff_message".equals(location))
                FFMessageIntercept.c(3);
            else if (delegate != null) delegate.didFailToRecordClick(location, error);
        }


        @Override
        public void didDismissInterstitial(String location) {
            if ("ff_message".equals(location))
                FFMessageIntercept.c(4);
            else if (delegate != null) delegate.didDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            // Close sends the same code 4 as dismiss, so native code cannot tell the two apart.
            if ("ff_message".equals(location))
                FFMessageIntercept.c(4);
            else if (delegate != null) delegate.didCloseInterstitial(location);
        }

        @Override
        public void didClickInterstitial(String location) {
            if ("ff_message".equals(location))
                FFMessageIntercept.c(5);
            else if (delegate != null) delegate.didClickInterstitial(location);
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            // From here on, callbacks have no "ff_message" handling and go only to the app
            // delegate; boolean callbacks answer false without one.
            return delegate != null && delegate.shouldRequestMoreApps(location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return delegate != null && delegate.shouldDisplayMoreApps(location);
        }

        @Override
        public void didDisplayMoreApps(String location) {
            if (delegate != null) delegate.didDisplayMoreApps(location);
        }

        @Override
        public void didCacheMoreApps(String location) {
            if (delegate != null) delegate.didCacheMoreApps(location);
        }

        @Override
        public void didDismissMoreApps(String location) {
            if (delegate != null) delegate.didDismissMoreApps(location);
        }

        @Override
        public void didCloseMoreApps(String location) {
            if (delegate != null) delegate.didCloseMoreApps(location);
        }

        @Override
        public void didClickMoreApps(String location) {
            if (delegate != null) delegate.didClickMoreApps(location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            if (delegate != null) delegate.didFailToLoadMoreApps(location, error);
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location)
        {
            return delegate != null && delegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            if (delegate != null) delegate.didDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            if (delegate != null) delegate.didCacheRewardedVideo(location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (delegate != null) delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            if (delegate != null) delegate.didDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            if (delegate != null) delegate.didCloseRewardedVideo(location);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            if (delegate != null) delegate.didClickRewardedVideo(location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            if (delegate != null) delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public void didCacheInPlay(String location) {
            if (delegate != null) delegate.didCacheInPlay(location);
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            if (delegate != null) delegate.didFailToLoadInPlay(location, error);
        }

        @Override
        public void willDisplayVideo(String location) {
            if (delegate != null) delegate.willDisplayVideo(location);
        }

    }


}
