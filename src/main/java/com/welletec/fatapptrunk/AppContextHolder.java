/*
 * Gives the rest of the process one place to reach shared Android objects and the launch state.
 * The fields are plain statics, so a reader sees null until their owner has set them.
 */
package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welletec.fatapptrunk.lifecycle.EventBus3;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide statics shared by the host: the application context and main-thread handler (set in
 * FatApp.onCreate), the current activity and its game view (set and cleared by MainActivity), the
 * process lifecycle bus and the latest launch intent.
 */
public class AppContextHolder {
    public static Context context;
    public static Activity activity;
    public static Handler mainHandler;
    public static View gameView;

    /**
     * One bus for the whole process; each MainActivity forwards its own bus to it.
     */
    public static final EventBus3 lifecycle = new EventBus3();

    /**
     * There is a single LaunchState for the process, so the subscribers and the launcher share one
     * intent and one action list.
     */
    public static final LaunchState launchState = new LaunchState();

    /**
     * The intent the app was last launched with. LauncherActivity records it and runs the pending
     * actions; subscribers read it from here.
     */
    public static class LaunchState {
        public Intent intent;
        /**
         * Actions stay in the list after they run, so whoever records a new intent can run them
         * again; an action subscribed twice is held twice.
         */
        public final List<Runnable> pendingActions = new ArrayList<Runnable>();

        /**
         * Adds the action and runs it at once if an intent has already arrived.
         */
        public void subscribe(Runnable action) {
            pendingActions.add(action);
            // Covers subscribers that arrive after the intent: they run at once instead of waiting
            // for the next launch.
            if (intent != null) {
                action.run();
            }
        }

        public void unsubscribe(Runnable action) {
            // ArrayList.remove drops only the first matching entry, so an action subscribed twice
            // needs two calls.
            pendingActions.remove(action);
        }
    }
}
