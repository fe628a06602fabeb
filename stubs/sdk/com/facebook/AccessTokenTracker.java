// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until stopTracking,
// and hears each change made through AccessToken.setCurrentAccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<AccessTokenTracker>(trackers);
        }
        // Runs on the setter's thread before setCurrentAccessToken returns; the SDK instead
        // delivers changes later by local broadcast.
        for (AccessTokenTracker tracker : copy) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
