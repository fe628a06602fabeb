/*
 * Hosts the game. onCreate builds the ViewManager behind a cover view, wires a LifecycleManager to
 * the EventBus3, and publishes the activity through AppContextHolder and Gateway; later activity
 * callbacks are forwarded to that lifecycle. Startup steps follow RunLevelManager: level 0 is
 * requested, then, unless FatApp.started, initNative runs after start, asks for level 1 and
 * registers the native gateway, and onNativeReady runs after running to call startGame. The cover
 * comes down only in tryStart, once the view is ready, a 3000 ms splash timeout posted in onStart
 * has fired, and startGame has cleared loading. Deferred callbacks hold the activity weakly and
 * check destroyed, which onDestroy sets first.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

import com.welletec.android.config.AppConfig;
import com.welletec.android.library.view.ViewManager;
import com.welletec.android.modules.ModuleLoader;
import com.welletec.fatappframework.FatAppDialogs;
import com.welletec.fatappframework.StringUtil;
import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.EventBus3;
import com.welletec.fatapptrunk.lifecycle.LifecycleManager;
import com.welletec.notifications.LocalNotification;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity {
    final static private String TAG = "MainActivity";

    static {
        // Runs once when the class is initialised, so ModuleLoader is set up with the API key
        // before any MainActivity exists.
        ModuleLoader.init(AppConfig.getApiKey(), false);
    }

    public MainActivity() {
    }

    protected String getLogTag() {
        return StringUtil.substringFromAt(this);
    }

    // Task tracking
    protected boolean destroyed = false;

    // Lifecycle
    public final EventBus3 eventBus = new EventBus3();
    protected LifecycleManager lifecycle;

    // Render
    public ViewManager gameView = null;

    // Notifications
    String pendingNotificationAction = null;
    String pendingNotificationData = null;
    /**
     * onCreate sets this true only if an action is already pending right after subscribing, which
     * needs the listener to have stored it by then; actions the listener stores later reset it to
     * false.
     */
    boolean pendingNotificationAtLaunch = false;
    protected Runnable notificationListener;

    // Splash
    protected boolean splashVisible;
    // View state
    protected boolean viewReady;
    protected boolean loading;
    /**
     * The posted timeout compares itself with this field, so nulling or replacing the field
     * disarms a timeout that is still queued.
     */
    protected Runnable splashTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, getLogTag() + " onCreate");

        super.onCreate(savedInstanceState);

        d.a.a.a.c_2.a(this, new com.b.a.a_2());

        // Phone/device initialisation
        // ===========================

        // Subscribe to notifications
        notificationListener = new Runnable() {
            @Override
            public void run() {
                Intent mostRecent = AppContextHolder.launchState.intent;
                String notificationAction = LocalNotification.notificationAction(mostRecent);
                String notificationExtra = LocalNotification.notificationExtra(mostRecent);

                // An intent with no notification action leaves any earlier pending action in
                // place.
                if (notificationAction != null) {
                    pendingNotificationAction = notificationAction;
                    pendingNotificationData = notificationExtra;
                    pendingNotificationAtLaunch = false;
                }
            }
        };

        AppContextHolder.launchState.subscribe(notificationListener);
        pendingNotificationAtLaunch |= (pendingNotificationAction != null);

        // Create the View
        gameView = new ViewManager(this, this.getResources().getConfiguration());

        // Show the cover view
        gameView.showCover();
        viewReady = true;

        splashVisible = true;

        // Wait for the native platform to finish initialising
        loading = true;

        setContentView(gameView);

        // Trunk initialisation
        // ====================

        lifecycle = new LifecycleManager(eventBus);

        // Apply some global statics
        AppContextHolder.activity = this;
        AppContextHolder.gameView = gameView;
        eventBus.addListener(AppContextHolder.lifecycle);

        // Generic
        lifecycle.onCreate(savedInstanceState);

        // Gateway initialisation
        // ======================

        // Set all the jgateway statics
        Gateway.setHostActivity(this);

        // Initialise and start game code
        // ==============================

        FatApp.initialise(null, null);

        // Level 0 is requested on every create, but when FatApp.started is already true no
        // initNative is scheduled.
        RunLevelManager.requestLevel(0);
        if (!FatApp.started) {
            // The weak reference lets the activity be collected before start; the callback then
            // does nothing, just as it does once destroyed is set.
            final WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(this);

            RunLevelManager.postAfterStart(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = activityRef.get();
                    if (activity != null && !activity.destroyed) {
                        activity.initNative();
                    }
                }
            });
        }

        // Request volume keys to be routed to the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Forwards the stored action once and then clears it. The at-launch flag is left as is; only
     * onCreate and the listener change it.
     */
    public void dispatchPendingNotification() {
        if (pendingNotificationAction != null) {
            Gateway.inputLocalNotificationAction(pendingNotificationAction, pendingNotificationData, pendingNotificationAtLaunch);
            pendingNotificationAction = null;
            pendingNotificationData = null;
        }
    }

    public void clearPendingNotification() {
        pendingNotificationAction = null;
        pendingNotificationData = null;
    }

    /**
     * Registers the onNativeReady callback with RunLevelManager.postAfterRunning first, then
     * creates the native activity with NativeGateway and handshakes. That callback is skipped if
     * the activity has been collected or destroyed.
     */
    void initNative() {
        Log.i(TAG, getLogTag() + " (onNativeCodeInitialised)");
        RunLevelManager.requestLevel(1);

        final WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(this);
        RunLevelManager.postAfterRunning(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = activityRef.get();
                if (activity != null && !activity.destroyed) {
                    activity.onNativeReady();
                }
            }
        });

        Gateway.nativeActivityCreate(NativeGateway.class, this);
        FatApp.handshakeWithNative();
    }

    void onNativeReady() {
        Log.i(TAG, getLogTag() + " (onNativeCodeReady)");
        startGame();
    }

    void startGame() {
        if (destroyed) {
            return;
        }
        FatAppDialogs.showHapticWarningIfNeeded();
        FatApp.state.isReady = true; // native side is ready: the game loop may start

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameView.addGameView();

        // Clearing loading before tryStart lets the cover drop at once if the splash timeout has
        // already fired; otherwise the timeout's own tryStart drops it later.
        loading = false;
        tryStart();
        lifecycle.onGameStarted();
    }

    // ===========================================
    // ========== Activity lifecycle =============
    // ===========================================

    @Override
    public void onRestart() {
        Log.i(TAG, getLogTag() + " onRestart");
        super.onRestart();

        lifecycle.onRestart();
    }

    /**
     * Example: startGame clears loading 1 s after onStart while splashVisible is still true, so
     * nothing happens. At 3 s the timeout clears splashVisible and calls again, and the cover is
     * hidden.
     */
    private void tryStart() {
        if (viewReady && !splashVisible && !loading) {
            gameView.hideCover();
            viewReady = true;
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, getLogTag() + " onStart");
        super.onStart();

        lifecycle.onStart();

        // Each onStart posts a fresh timeout and overwrites the field, so an older runnable still
        // queued no longer matches and does nothing. Once splashVisible is false, no more timeouts
        // are posted.
        if (splashVisible) {
            final WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(this);
            splashTimeout = new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = activityRef.get();
                    if (activity != null && activity.splashTimeout == this) {
                        activity.splashVisible = false;
                        activity.tryStart();
                    }
                }
            };

            AppContextHolder.mainHandler.postDelayed(splashTimeout, 3000);
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, getLogTag() + " onStop");
        super.onStop();

        lifecycle.onStop();

        // Disarms a pending timeout; if the activity stops before 3000 ms, the next onStart posts
        // a new full-length one.
        splashTimeout = null;
    }

    @Override
    public void onResume() {
        Log.i(TAG, getLogTag() + " onResume");
        super.onResume();

        lifecycle.onResume();

        // Check to see if bulldog started
        if (lifecycle.splashVisible) {
            FatApp.started |= FatApp.isBulldogRunning((Context) this);
            if (FatApp.started) {
                lifecycle.destroySplash();
                gameView.removeGameView();
            }
        }

        gameView.reapplyImmersive(getWindow().getDecorView());

        // Focus is requested again only while audioFocused is set; onPause always abandons it and
        // onDestroy clears the flag.
        if (FatApp.audioFocused) {
            FatApp.audioFocus.refocus();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, getLogTag() + " onPause");
        super.onPause();

        lifecycle.onPause();
        FatApp.audioFocus.abandonFocus();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, getLogTag() + " onDestroy");
        // Set first, so any deferred callback that runs during or after teardown sees it and skips
        // its work.
        destroyed = true;

        AppContextHolder.launchState.unsubscribe(notificationListener);
        notificationListener = null;

        FatApp.audioFocused = false;

        // Clear all the jgateway statics
        Gateway.clearHost();

        // Reset the run level
        RunLevelManager.requestLevel(0);

        lifecycle.onDestroy();

        // Clear misc statics
        AppContextHolder.activity = null;
        AppContextHolder.gameView = null;

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, getLogTag() + " onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);

        lifecycle.onWindowFocusChanged(hasFocus);

        gameView.setImmersive(hasFocus, getWindow().getDecorView());
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, getLogTag() + " onBackPressed");
        // Exits directly when lifecycle.splashVisible is false or FatApp.started is true.
        // Otherwise lifecycle gets the first chance, and only a press it does not handle goes to
        // Gateway, stamped with uptimeMillis.
        if (lifecycle.splashVisible) {
            if (FatApp.started) {
                exitApp();
            } else {
                if (!lifecycle.onBackPressed()) {
                    Gateway.inputBackButtonPress(SystemClock.uptimeMillis());
                }
            }
        } else {
            exitApp();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i(TAG, getLogTag() + " onPrepareOptionsMenu");
        Gateway.inputOptionsButtonPress(SystemClock.uptimeMillis());

        // Returning false keeps Android from showing a menu; the press is only reported to
        // Gateway.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, getLogTag() + " onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        gameView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, getLogTag() + " onActivityResult");

        lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    // ===========================================
    // ===========================================
    // ===========================================

    public void exitApp() {
        // A caller that started this activity for a result receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        lifecycle.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        lifecycle.onRestoreInstanceState(savedInstanceState);
    }
}
