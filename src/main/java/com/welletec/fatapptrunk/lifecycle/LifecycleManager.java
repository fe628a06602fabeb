/*
 * Keeps no lifecycle state of its own; the bus it was built with holds the flags that drive replay
 * to listeners added later. It also holds the splash flag and a game-start hook that only logs.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The activity's lifecycle front: MainActivity calls it from each of its callbacks and it forwards
 * them to the activity's bus. splashVisible stays true until destroySplash().
 */
public class LifecycleManager {
    private final EventBus3 bus;

    /**
     * Public and writable; the only code here that changes it is destroySplash, and nothing here
     * sets it back to true.
     */
    public boolean splashVisible = true;

    public LifecycleManager(EventBus3 bus) {
        this.bus = bus;
    }

    public void destroySplash() {
        splashVisible = false;
    }

    /**
     * Logs only; the event does not go to the bus, so listeners never see it.
     */
    public void onGameStarted() {
        Log.i("LifecycleManager", "game started");
    }

    /**
     * Returns whether a listener consumed the press.
     */
    public boolean onBackPressed() {
        // Once a listener consumes the press, listeners later in the bus order are not asked.
        return bus.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        bus.onCreate(savedInstanceState);
    }

    public void onStart() {
        bus.onStart();
    }

    public void onRestart() {
        bus.onRestart();
    }

    public void onResume() {
        bus.onResume();
    }

    public void onPause() {
        bus.onPause();
    }

    public void onStop() {
        bus.onStop();
    }

    public void onDestroy() {
        bus.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        bus.onWindowFocusChanged(hasFocus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bus.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        bus.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        bus.onRestoreInstanceState(savedInstanceState);
    }
}
