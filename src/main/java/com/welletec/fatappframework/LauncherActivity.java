package com.welletec.fatappframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welletec.fatapptrunk.AppContextHolder;

/**
 * Records the launch intent, runs the pending launch actions and, when it is
 * the task root, starts the main activity.
 */
public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pending actions run only when an intent is present. The list is not cleared here, so the
        // actions run again on every launch.
        AppContextHolder.launchState.intent = getIntent();
        if (AppContextHolder.launchState.intent != null) {
            for (Runnable r : AppContextHolder.launchState.pendingActions) {
                r.run();
            }
        }

        // NEW_TASK with CLEAR_TASK replaces this task with the main activity, so this activity is
        // not kept behind it.
        if (isTaskRoot()) {
            // Start next activity
            Intent intent = new Intent();
            intent.setComponent(FatApp.launcherComponent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // If we're not the task root, die immediately.
            finish();
        }
    }
}
