/*
 * Tests the audio engine's playback registry, worker tasks, retention monitor and failure
 * reporting. Registration commands are queued and applied only when the main looper runs, calling
 * the item's hooks in a fixed order. Worker tasks repeat until one posts a callback to the main
 * thread, and a cancelled task's callback never runs. Managed items whose targets load are
 * activated and unloaded on resume, and repeated failed checks set the app's reset flag.
 */
package com.welletec.android.library.audiostub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.welletec.android.library.AudioRig;
import com.welletec.android.library.FatApp;
import com.welletec.golfisland.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    /**
     * Shared record of hook and target calls, compared as a string in each test.
     */
    private final List<String> log = new ArrayList<String>();

    private class Item extends PlaybackItem {
        public void onInit() { log.add("init"); }
        public void onShutdown() { log.add("shutdown"); }
        public void onRelease() { log.add("release"); }
        public void onSuspend() { log.add("suspend"); }
        public void onResume() { log.add("resume"); }
        public void onForeground() { log.add("foreground"); }
        public void onBackground() { log.add("background"); }
    }

    /**
     * Registers a managed item with the given number of retention targets. Each target logs load
     * or fail when checked and sets its state to 32 or 0, and logs unload when unloaded; the
     * listener logs activate and deactivate.
     */
    private void monitored(boolean loads, int targets) {
        ManagedPlayback item = new ManagedPlayback(new PlaybackListener() {
            public void onActivate(PlaybackItem item) { log.add("activate"); }
            public void onDeactivate(PlaybackItem item) { log.add("deactivate"); }
        }, targets) {};
        for (int i = 0; i < targets; i++) {
            item.monitor.targets[i] = new RetentionTarget() {
                public boolean checkAlive() {
                    log.add(loads ? "load" : "fail");
                    state.set(loads ? 32 : 0);
                    return loads;
                }

                public boolean tryUnload() {
                    log.add("unload");
                    state.set(0);
                    return true;
                }
            };
        }
        FatApp.audio.register(item);
    }

    @Test
    public void commandsApplyInOrderOnTheMainThread() throws Exception {
        AudioRig.engine();
        Item kept = new Item();
        Item dropped = new Item();
        FatApp.audio.register(kept);
        FatApp.audio.register(dropped);
        FatApp.audio.unregister(dropped);
        // Nothing runs until the looper is idled, and the dropped item, unregistered in the same
        // batch, never gets a hook call.
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, suspend, foreground]", log.toString());
        FatApp.audio.unregister(kept);
        FatApp.audio.dispose(kept);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, suspend, foreground, background, resume, shutdown, release]", log.toString());
    }

    @Test
    public void workerTasksRunUntilTheyPostUnlessCancelled() throws Exception {
        AudioRig.engine();
        AtomicInteger runs = new AtomicInteger();
        FatApp.audio.createTask(task -> {
            if (runs.incrementAndGet() == 3) {
                task.postCallback(() -> log.add("posted"));
            }
        });
        assertTrue(AudioRig.until(() -> !log.isEmpty()));
        AudioEngine.SoundTask cancelled = FatApp.audio.createTask(task -> task.postCallback(() -> log.add("cancelled")));
        // Waits up to about 50 seconds in 5 ms steps for the second task to post, so cancel comes
        // after its callback is queued but before the looper runs it.
        for (int i = 0; i < 9999 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[posted]", log.toString());
        assertEquals(3, runs.get());
    }

    @Test
    public void monitorLoadsUnloadsAndAsksResetAfterFiveFails() throws Exception {
        AudioRig.engine();
        monitored(true, 2);
        // Two loads and one activate make three entries; resuming the engine adds deactivate and
        // one unload per target.
        assertTrue(AudioRig.until(() -> log.size() == 3));
        FatApp.audio.resume();
        assertTrue(AudioRig.until(() -> log.size() == 6));
        assertEquals("[load, load, activate, deactivate, unload, unload]", log.toString());
        FatApp.audio.suspend();
        monitored(false, 5);
        // After suspending again, five always-failing targets are checked until the app state asks
        // for a reset, with five fail entries in total.
        assertTrue(AudioRig.until(() -> FatApp.state.reset));
        assertEquals(5, log.stream().filter("fail"::equals).count());
    }

    @Test
    public void reportedFailureShowsTheAudioErrorDialog() throws Exception {
        Host host = AudioRig.app();
        FatApp.audio.reportFailure();
        host.run(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.activity().getText(R.string.fatappactivity_lack_of_audio_resources_caption),
                shadowOf(dialog).getMessage());
    }
}
