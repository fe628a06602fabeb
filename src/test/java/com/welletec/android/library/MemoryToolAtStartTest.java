/*
 * Lists one running process before launch and checks that the game then never creates its render
 * surface. A back press is not passed to the engine but instead finishes the activity.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MemoryToolAtStartTest {

    @Test
    public void aToolRunningBeforeTheGameStartsLeavesNoGameViewAndBackExits() {
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("idv.aqua.bulldog.x", 9, null)));
        Host host;
        // The run-level thread waits for its lock until the activity is resumed, so the engine's
        // start (and startGame) comes after the first onResume, as on a device.
        synchronized (ReflectionHelpers.<Object>getStaticField(RunLevelManager.class, "lock")) {
            host = Host.start();
        }
        assertTrue(host.runUntil(() -> FatApp.state != null && FatApp.state.isReady, 10000));
        // The extra 200 ms gives a late surface creation or engine call time to appear before the
        // counts are read.
        host.run(200);
        MainActivity a = host.activity();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Summing both counts asserts at once that no back press and no surface creation reached
        // the engine.
        assertEquals(0, Engine.count("inputBackButtonPress") + Engine.count("onRenderSurfaceCreated"));
    }
}
