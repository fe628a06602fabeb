/*
 * Declares the callbacks that EventBus3 and LifecycleManager pass on, each a default no-op, so an
 * implementer overrides only the ones it needs.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the host activity's lifecycle callbacks; every callback does nothing unless overridden.
 */
public interface LifecycleListener {
    /**
     * On a fresh start Android passes a null Bundle, and EventBus3 replays whatever Bundle it last
     * stored, so implementations must accept null.
     */
    default void onCreate(Bundle savedInstanceState) {}
    default void onStart() {}
    default void onRestart() {}
    default void onResume() {}
    default void onPause() {}
    default void onStop() {}
    default void onDestroy() {}
    default void onWindowFocusChanged(boolean hasFocus) {}
    default void onActivityResult(int requestCode, int resultCode, Intent data) {}
    default void onSaveInstanceState(Bundle outState) {}
    default void onRestoreInstanceState(Bundle savedInstanceState) {}

    /**
     * Returns true when the listener consumed the back press.
     */
    default boolean onBackPressed() { return false; }
}
