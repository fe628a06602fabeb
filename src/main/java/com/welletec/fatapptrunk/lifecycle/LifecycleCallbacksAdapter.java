package com.welletec.fatapptrunk.lifecycle;

/**
 * Base class for lifecycle listeners that override only the callbacks they need.
 */
public abstract class LifecycleCallbacksAdapter implements LifecycleCallbacks {
}
