/*
 * Ties the activity lifecycle to the GL view, audio, sensors and the framework main thread.
 * Lifecycle callbacks record the resumed and window-focus flags and then call updateState.
 * updateState also runs as an idle task on FatApp.mainThread, so it reconciles state both on
 * events and after the renderer sets frameRendered. It resumes the GL view only while the activity
 * is resumed and focused, and starts the loop once a frame has rendered and the app is ready. The
 * main thread is enabled only while rendering, and pausing reverses each step. onCreate must run
 * before onDestroy so that the idle task exists when it is removed.
 */
package com.welletec.android.library.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import com.welletec.android.library.AudioErrorDialog;
import com.welletec.android.library.BatteryLowReceiver;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.android.library.MainActivity;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.StringUtil;
import com.welletec.fatapptrunk.lifecycle.ActivityLifecycleListener;

public class GameViewController extends ActivityLifecycleListener implements BatteryLowReceiver.BatteryLowListener {
    /**
     * Every constructor resets this to false, so logging stays off unless this code is changed.
     */
    private static boolean logEnabled = false;

    private final MainActivity lifecycleHost;
    private final GameSurfaceView glView;

    private SensorManager sensorManager;

    private BatteryLowReceiver batteryLowReceiver;

    private Runnable updateTask;

    /**
     * True while pending notifications have been dispatched and audio is in the foreground.
     */
    private boolean loopStarted;
    private boolean resumed, windowFocused;
    /**
     * True between a glView.onResume call and its matching onPause.
     */
    private boolean renderResumed;
    /**
     * Records the last value passed to Gateway.mainThreadPauseResume.
     */
    private boolean mainThreadEnabled;
    /**
     * Cleared when rendering pauses, so the audio error dialog can appear again after the next
     * pause.
     */
    private boolean audioErrorShown;

    public GameViewController(MainActivity lifecycleHost, GameSurfaceView glView)
    {
        logEnabled = false;
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" <init>");
        }

        sensorManager = (SensorManager)lifecycleHost.getSystemService(Context.SENSOR_SERVICE);

        batteryLowReceiver = new BatteryLowReceiver(lifecycleHost,this);

        this.lifecycleHost = lifecycleHost;
        this.glView = glView;
    }
    
    @Override
    public void onBatteryLow()
    {
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onLowBatteryWarning");
        }
        
        // Cycling happens only while the main thread runs; when it is paused, cycling would
        // wrongly leave it enabled.
        if (this.mainThreadEnabled)
        {
            // cycle the main thread pause state
            Gateway.mainThreadPauseResume(false);
            Gateway.mainThreadPauseResume(true);
        }
    }
    
    // hold global state and implement resume
    void updateState()
    {
        // On the first resume, frameRendered is still false, so this pass only resumes rendering.
        // After the renderer draws and requests an idle update, a later run of updateState starts
        // the loop.
        if (resumed)
        {
            // activity resumed

            if (!loopStarted && FatApp.state.frameRendered && FatApp.state.isReady)
            {
                // run any pending notification events
                lifecycleHost.dispatchPendingNotification();
                
                // un-pause audio
                FatApp.audio.onForeground();

                loopStarted = true;
            }

            // Shown at most once per render resume; audioErrorShown resets when rendering pauses.
            if (!audioErrorShown && FatApp.state.audioErrorPending){
                AudioErrorDialog.show();
                audioErrorShown = true;
            }

            // Resuming needs window focus as well, so a resumed but unfocused activity keeps the
            // GL thread paused.
            if (!renderResumed && windowFocused)
            {
                // render thread active

                if (logEnabled)
                {
                    Log.i("GameViewController",logTag()+" render resume");
                }

                glView.onResume();

                renderResumed = true;
            }
        }
        else
        {
            // activity unresumed

            if (renderResumed)
            {
                // deactivate render thread

                if (logEnabled)
                {
                    Log.i("GameViewController",logTag()+" pause render");
                }

                glView.onPause();

                // Clearing the flag makes the loop wait for a fresh frame after the next resume,
                // and lets the renderer request another idle update.
                FatApp.state.frameRendered = false;

                renderResumed = false;
                audioErrorShown = false;
            }

            // Loop teardown runs whenever the loop had started, whether or not rendering was
            // resumed.
            if (loopStarted)
            {
                lifecycleHost.clearPendingNotification();
                FatApp.audio.onBackground();
                loopStarted = false;
            }
        }

        // For example, a resumed activity that loses focus keeps renderResumed true but render
        // false, so the main thread pauses while the GL view stays resumed.
        boolean render = (renderResumed && windowFocused);

        if (mainThreadEnabled)
        {
            if (!render)
            {
                Gateway.mainThreadPauseResume(false);
                mainThreadEnabled = false;
            }
        }
        else
        {
            if (!mainThreadEnabled && render)
            {
                Gateway.mainThreadPauseResume(true);
                mainThreadEnabled = true;
            }
        }
    }

    //
    //  lifecycle callbacks
    //

    @Override
    public void onCreate(Bundle savedState){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onCreate");
        }

        // Running updateState as an idle task lets the renderer's requestIdleUpdate re-check state
        // after the first frame.
        updateTask = new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        };

        FatApp.mainThread.addIdleTask(updateTask);
    }

    @Override
    public void onDestroy(){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onDestroy");
        }

        // This removes the same Runnable instance that onCreate added.
        FatApp.mainThread.removeIdleTask(updateTask);

        // This is normally already false after onPause's updateState; otherwise only the GL view
        // is paused here, and audio and main-thread state are left as they are.
        if (renderResumed)
        {
            glView.onPause();
            renderResumed = false;
        }
    }

    @Override
    public void onRestart() {
        if (logEnabled)
        {
            Log.i("GameViewController", logTag() + " onRestart");
        }
    }

    @Override
    public void onStart(){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onStart");
        }
    }

    @Override
    public void onStop(){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onStop");
        }
    }

    @Override
    public void onResume(){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onResume");
        }

        // enable audio
        FatApp.audio.suspend();

        // register for accelerometer notifications
        sensorManager.registerListener(FatAppProcess.getInstance().displayState, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        this.batteryLowReceiver.register();
        
        // The flag is set before updateState so that the call sees the activity as resumed.
        resumed = true;

        updateState();
    }

    @Override
    public void onPause(){
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onPause");
        }

        FatApp.audio.resume();

        this.batteryLowReceiver.unregister();

        // unregister for accelerometer notifications
        sensorManager.unregisterListener(FatAppProcess.getInstance().displayState);

        // With resumed false, updateState pauses rendering, stops the loop and disables the main
        // thread.
        resumed = false;

        updateState();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (logEnabled)
        {
            Log.i("GameViewController",logTag()+" onWindowFocusChanged:"+hasFocus);
        }

        // A focus change alone can resume or pause rendering and the main thread through
        // updateState.
        windowFocused = hasFocus;

        updateState();
    }

    protected String logTag()
    {
        // Used only to prefix log messages.
        return StringUtil.substringFromAt(this);
    }
}
