package com.welletec.fatapptrunk.lifecycle;

/**
 * A lifecycle listener that only handles activity results.
 */
public interface ActivityResultListener extends LifecycleListener {
}
