/*
 * Fills the shared AppContextHolder with the application context and a main-thread handler. It
 * then scans the package's declared activities for the first one whose meta-data sets the boolean
 * com.welletec.activity.MAIN, and stores that activity in launcherComponent. A lifecycle callback
 * watches activity creation. Until that component is created, any other new activity that is not a
 * LauncherActivity is finished with RESULT_CANCELED. Once the component is created, the callback
 * removes itself. LauncherActivity reads launcherComponent to decide which activity to start.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welletec.fatapptrunk.AppContextHolder;

/**
 * Special application class that performs all FatApp-specific initialisation.
 */
public class FatApp extends Application {

    /**
     * Stays null if no activity is flagged or if the package lookup fails.
     */
    static ComponentName launcherComponent = null;

    @Override
    public void onCreate() {
        super.onCreate();

        AppContextHolder.context = getApplicationContext();
        AppContextHolder.mainHandler = new Handler(Looper.getMainLooper());

        try {
            // GET_META_DATA is what fills activity.metaData; with GET_ACTIVITIES alone the check
            // below would always see null.
            ActivityInfo[] activities = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA)
                    .activities;
            // Only the first activity with the flag set is used. An activity without meta-data
            // has no flag.
            for (ActivityInfo activity : activities) {
                if (activity.metaData != null && activity.metaData.getBoolean("com.welletec.activity.MAIN", false)) {
                    launcherComponent = new ComponentName(activity.packageName, activity.name);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // equals returns false for a null launcherComponent, so with no flagged activity
                // every created activity except LauncherActivity is finished and the callback
                // never unregisters.
                if (activity.getComponentName().equals(launcherComponent)) {
                    final ActivityLifecycleCallbacks callbacks = this;
                    // The removal is posted so that it runs after this callback returns, not
                    // inside the dispatch that is calling it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            unregisterActivityLifecycleCallbacks(callbacks);
                        }
                    });
                } else if (!(activity instanceof LauncherActivity)) {
                    // The canceled result goes to whoever started the activity for a result, and
                    // the activity closes before it is shown.
                    Log.i("FatApp", "finishing revived " + activity.getClass().getName());
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });
    }
}
