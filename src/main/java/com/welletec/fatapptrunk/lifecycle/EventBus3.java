/*
 * Keeps four flags and the last saved Bundle, which the forward callbacks set and the reverse ones
 * clear; addListener reads them to replay the steps a listener missed. Callbacks that leave no
 * lasting state, such as onRestart, results, saves and restores, reach only the listeners
 * registered at that moment.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each lifecycle callback to its listeners in the order they were added. It remembers how
 * far the lifecycle has gone, so a listener added late is first brought up to the current state
 * (onCreate with the saved Bundle, onStart, onResume, onWindowFocusChanged(true), as they apply).
 * Listeners are added and removed on the main thread; calls from other threads are posted there,
 * so every callback runs on the main thread.
 */
public class EventBus3 implements LifecycleListener {
    /**
     * Iteration works on a snapshot, so a listener that adds or removes listeners while being
     * called does not disturb the loop in progress; the change applies from the next callback.
     */
    private final CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();

    /**
     * Each flag mirrors the last matching callback: onPause clears resumed, onStop clears started,
     * and onDestroy clears created and focused.
     */
    private boolean created, started, resumed, focused;
    private Bundle savedInstanceState;

    public void addListener(final LifecycleListener listener) {
        // Off the main thread the call re-posts itself; on the main thread postToMainThread
        // returns false, so the retry adds the listener directly and the recursion stops after one
        // hop.
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                addListener(listener);
            }
        })) {
            return;
        }
        // Replay follows the real order. After onCreate, onStart, onResume and onPause, only
        // created and started are true, so a new listener gets onCreate and onStart but not
        // onResume.
        listeners.add(listener);
        if (created) {
            listener.onCreate(savedInstanceState);
        }
        if (started) {
            listener.onStart();
        }
        if (resumed) {
            listener.onResume();
        }
        if (focused) {
            listener.onWindowFocusChanged(true);
        }
    }

    public void removeListener(final LifecycleListener listener) {
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                removeListener(listener);
            }
        })) {
            return;
        }
        // When removal is called off the main thread, the listener stays registered until the
        // posted removal runs, so callbacks dispatched before then still reach it.
        listeners.remove(listener);
    }

    private static boolean postToMainThread(Runnable task) {
        // A thread without a Looper has a null myLooper, which never equals the main looper, so
        // calls from such threads are posted too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(task);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        // Kept for replay; late listeners receive this same Bundle object.
        this.savedInstanceState = savedInstanceState;
        for (LifecycleListener l : listeners) {
            l.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        started = true;
        for (LifecycleListener l : listeners) {
            l.onStart();
        }
    }

    @Override
    public void onRestart() {
        for (LifecycleListener l : listeners) {
            l.onRestart();
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        for (LifecycleListener l : listeners) {
            l.onResume();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        for (LifecycleListener l : listeners) {
            l.onPause();
        }
    }

    @Override
    public void onStop() {
        started = false;
        for (LifecycleListener l : listeners) {
            l.onStop();
        }
    }

    @Override
    public void onDestroy() {
        created = false;
        focused = false;
        // Clearing these keeps a listener added after destroy from being replayed onCreate or
        // focus.
        savedInstanceState = null;
        for (LifecycleListener l : listeners) {
            l.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
        for (LifecycleListener l : listeners) {
            l.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleListener l : listeners) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifecycleListener l : listeners) {
            l.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifecycleListener l : listeners) {
            l.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Offers the press to each listener in turn; returns true once one consumed it.
     */
    @Override
    public boolean onBackPressed() {
        for (LifecycleListener l : listeners) {
            if (l.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
