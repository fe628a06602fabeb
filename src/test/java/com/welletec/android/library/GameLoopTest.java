/*
 * Launches the host with a notification action in its intent and follows the game loop through
 * first frame, pause and resume. The loop must start only after a frame is rendered, hand the
 * notification to the engine once, and run frame tasks on the main looper but sync tasks on the
 * render thread.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
    volatile Thread frameThread, syncThread;

    @Test
    public void loopStartsAfterFirstFrameDispatchingTheNotificationAndStopsOnPause() {
        Host host = Host.start(Host.launchIntent().putExtra("com.welletec.notifications.ACTION", "gift")
                .putExtra("com.welletec.notifications.TEXT", "5"));
        // The audio foreground flag is set once the loop runs, so waiting on it also waits for
        // readiness and the first rendered frame.
        assertTrue(host.runUntil(() -> FatApp.audio != null && FatApp.audio.foreground, 10000));
        assertTrue(FatApp.state.isReady && FatApp.state.frameRendered);
        assertEquals("[gift, 5, true]", Arrays.toString(Engine.last("inputLocalNotificationAction").args));
        FatApp.mainThread.addFrameTask(() -> frameThread = Thread.currentThread());
        FatApp.mainThread.addSyncTask(() -> syncThread = Thread.currentThread());
        // This count is taken before the tasks run, so the later check proves mainThreadUpdate
        // kept being called while they ran.
        int updates = Engine.count("mainThreadUpdate");
        assertTrue(host.runUntil(() -> frameThread != null && syncThread != null, 1000));
        assertEquals(Looper.getMainLooper().getThread(), frameThread);
        assertEquals("GLThread stand-in", syncThread.getName());
        assertTrue(Engine.count("mainThreadUpdate") > updates);

        host.game.pause();
        // Pausing clears both the audio foreground flag and frameRendered.
        assertFalse(FatApp.audio.foreground || FatApp.state.frameRendered);
        host.game.resume();
        assertTrue(host.runUntil(() -> FatApp.audio.foreground, 5000));
        // Resuming does not deliver the launch intent's notification a second time.
        assertEquals(1, Engine.count("inputLocalNotificationAction"));
    }
}
