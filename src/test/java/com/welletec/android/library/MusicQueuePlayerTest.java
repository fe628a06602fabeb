/*
 * Tests MusicQueuePlayer, which plays a list of tracks from a start index, advances as each track
 * ends and loops the last. Also tests the buffering variant, which hands the whole list to a
 * native queue. The MediaPlayer tests watch which name is playing, while the buffering test checks
 * the order of recorded engine calls.
 */
package com.welletec.android.library;

import static java.util.Collections.singleton;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.opensl.BufferingMusicQueuePlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.stream.Collectors;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicQueuePlayerTest {

    @Test
    public void queuePlaysFromItsStartMovesOnAndLoopsTheLast() throws Exception {
        Host host = AudioRig.app();
        AudioRig.media(1000, "a", "b", "c");
        AudioRig.make(FatApp.getMusicInterfaceClass(), new int[] {2, 3});
        MusicQueuePlayer queue = AudioRig.make(FatApp.getMusicQueuePlayerClass());
        // Start index 1 skips "a", so "b" plays at 0.5 volume, and "c" follows once the 1000 ms
        // track ends.
        queue.prepare(new String[] {"a", "b", "c"}, 0.5f, 1);
        queue.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().keySet().equals(singleton("b"))));
        assertEquals(0.5f, shadowOf(AudioRig.playing().get("b")).getLeftVolume(), 0);
        assertTrue(host.runUntil(() -> AudioRig.playing().keySet().equals(singleton("c")), 2000));
        // Running 2500 ms, well beyond one length of "c", shows the last track loops instead of
        // ending the queue.
        host.run(2500);
        queue.setVolume(0.2f);
        assertEquals(0.2f, shadowOf(AudioRig.playing().get("c")).getLeftVolume(), 0);
        queue.pause();
        assertTrue(AudioRig.playing().isEmpty());
        // Play after pause resumes the last track rather than restarting the list.
        queue.play();
        assertEquals(singleton("c"), AudioRig.playing().keySet());
    }

    @Test
    public void startOutOfRangePlaysTheLast() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "a", "b");
        new MusicInterface(new int[] {2, 2});
        MusicQueuePlayer queue = new MusicQueuePlayer();
        // Index 5 lies beyond the two tracks, so the last track plays and loops.
        queue.prepare(new String[] {"a", "b"}, 1, 5);
        queue.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().keySet().equals(singleton("b"))));
        assertTrue(AudioRig.playing().get("b").isLooping());
    }

    @Test
    public void bufferingQueueFeedsTheNativeQueue() throws Exception {
        AudioRig.engine();
        AudioEngine.useOpenSlMusic = AudioEngine.useBufferingMusicQueue = true;
        new MusicInterface(new int[] {2, 2});
        BufferingMusicQueuePlayer queue = AudioRig.make(FatApp.getMusicQueuePlayerClass());
        queue.prepare(new String[] {"a", "b", "c"}, 0.5f, 1);
        queue.play();
        queue.pause();
        queue.setVolume(0.2f);
        // queuePrepare's second argument is given back to the native queue's chooseNext, which
        // keeps returning 2, the last of three tracks.
        ClassParameter<Object> next = ClassParameter.from(Object.class, Engine.last("queuePrepare").arg(1));
        Object nativeQueue = Engine.last("musicQueueInterface").arg(0);
        for (int i = 0; i < 2; i++) {
            assertEquals(2, (int) ReflectionHelpers.callInstanceMethod(nativeQueue, "chooseNext", next));
        }
        assertEquals(1, Engine.last("queuePrepare").arg(0));
        assertEquals(0.2f, Engine.last("queueVolume").arg(0));
        // Calls 3 to 10 show all three loads before prepare, a volume before play, and the volume
        // set after pause recorded last.
        assertEquals("[queueLoad, queueLoad, queueLoad, queuePrepare, queueVolume, queuePlay, queuePause, queueVolume]",
                Engine.all().subList(3, 11).stream().map(c -> c.name).collect(Collectors.toList()).toString());
    }
}
