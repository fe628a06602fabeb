/*
 * Follows activity lifecycle events into rendering, the engine's pause/resume flag and registered
 * LifecycleListeners, then checks run-level handling. An action posted while nothing runs is held
 * and runs once on the next start.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import standin.Engine;
import standin.Host;
import standin.ShadowRenderingGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScreenLifecycleTest {
    final List<String> seen = new ArrayList<>();

    /**
     * Collects the boolean argument of each mainThreadPauseResume call in order, as a list string.
     */
    static String pauses() {
        List<Object> v = new ArrayList<>();
        for (Engine.Call c : Engine.calls("mainThreadPauseResume")) v.add(c.arg(0));
        return v.toString();
    }

    @Test
    public void lifecycleDrivesRenderingAndTheEngine() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Engine.count("mainThreadPauseResume") > 0, 10000));
        // This listener is added after the launch, yet it records create, start, resume and focus
        // true, so earlier events are replayed to it.
        AppContextHolder.lifecycle.addListener(new LifecycleListener() {
            public void onCreate(Bundle b) { seen.add("create"); }
            public void onStart() { seen.add("start"); }
            public void onRestart() { seen.add("restart"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onWindowFocusChanged(boolean f) { seen.add("focus " + f); }
            public void onActivityResult(int q, int r, Intent d) { seen.add("result " + q); }
        });
        ShadowRenderingGLSurfaceView gl = Shadow.extract(host.activity().gameView.getChildAt(0));
        assertTrue(gl.isRendering());
        host.game.windowFocusChanged(false).pause().stop().restart().resume();
        // After losing focus and passing through pause, stop, restart and resume, rendering stays
        // off until focus returns.
        assertFalse(gl.isRendering());
        host.activity().onActivityResult(5, Activity.RESULT_OK, null);
        host.game.windowFocusChanged(true);
        assertTrue(gl.isRendering());
        // A low-battery broadcast adds no engine pause: the flag list still ends with true.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        host.run(20);
        assertEquals("[true, false, true, false, true]", pauses());
        host.finish();
        assertFalse(gl.isRendering());
        // Finishing stops rendering and adds a final false, and once the run level reaches 0 the
        // engine's activity is destroyed exactly once.
        assertEquals("[true, false, true, false, true, false]", pauses());
        assertTrue(host.runUntil(() -> Host.runLevel() == 0, 5000));
        assertEquals(1, Engine.count("nativeActivityDestroy"));
        assertEquals("[create, start, resume, focus true, focus false, pause, stop, restart, start, resume, "
                + "result 5, focus true, pause, stop, destroy]", seen.toString());
    }

    @Test
    public void anActionHeldUntilRunningRunsOnce() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1, 10000));
        host.finish();
        assertTrue(host.runUntil(() -> Host.runLevel() == 0, 5000));
        // Posted while the run level is 0, the action waits for the next start to reach level 1,
        // runs there, and does not run again on a later start.
        RunLevelManager.postAfterRunning(() -> seen.add("run"));
        host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1 && seen.size() == 1, 10000));
        host.finish();
        host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1, 10000));
        host.run(200);
        assertEquals("[run]", seen.toString());
    }
}
