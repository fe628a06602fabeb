/*
 * Keeps cached interstitial locations in static state; unlike the SDK, it tells no delegate of a
 * cache, show or failure.
 */
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK's static interface, for interstitials by location. There are no
 * ads: cacheInterstitial caches a location only after a test has called setFill(true). showInterstitial
 * uses up a cached interstitial, and with auto caching on caches the location again.
 */
public class Chartboost {
    private static boolean fill;
    private static boolean autoCache;
    private static final Set<String> cached = new HashSet<String>();

    /** Test hook: whether later cache requests are filled. */
    public static void setFill(boolean available) {
        fill = available;
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(String location) {
        if (fill) cached.add(location);
    }

    public static void showInterstitial(String location) {
        if (cached.remove(location) && autoCache) cacheInterstitial(location);
    }

    public static void setAutoCacheAds(boolean enabled) {
        autoCache = enabled;
    }
}
