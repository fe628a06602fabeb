package com.welletec.fatapptrunk.lifecycle;

/**
 * A lifecycle listener registered by a service for the whole set of activity callbacks.
 */
public interface LifecycleCallbacks extends LifecycleListener {
}
