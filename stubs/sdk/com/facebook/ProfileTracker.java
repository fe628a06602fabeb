// Stand-in for the Facebook SDK's ProfileTracker: no profile is ever loaded, so it never reports a
// change.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * stopTracking does nothing here, while the SDK's stops listening for profile change
     * broadcasts.
     */
    public void stopTracking() {
    }
}
