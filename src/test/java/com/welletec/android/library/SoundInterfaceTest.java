/*
 * Exercises the sound interface against the recording Engine. The first test drives one player
 * through play, live parameter changes, pause, resume, stop, unload and release, then compares the
 * recorded engine calls in order. The second test works on a two-player interface directly to
 * check how player slots are handed out, taken back when the engine stops their stream, and let go
 * when a newer play reuses the same stream handle.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class SoundInterfaceTest {

    @Test
    public void soundPlaysThroughTheOpenSlPool() throws Exception {
        AudioRig.app();
        SoundInterface sounds = AudioRig.make(FatApp.getSoundInterfaceClass(), new int[] {4, 8, 2, 1});
        // The limits are the first three init values; the fourth is passed to soundInit but not
        // reported here.
        assertArrayEquals(new int[] {4, 8, 2}, sounds.getLimits());
        sounds.bufferData(1, AudioRig.sound(100));
        int p = sounds.obtainUnusedPlayer();
        sounds.setVolume(p, 0.5f);
        sounds.setRate(p, 1.5f);
        sounds.setLooping(p, true);
        assertTrue(sounds.play(p, 1));
        sounds.setVolume(p, 0.25f);
        sounds.setRate(p, 2);
        sounds.setLooping(p, false);
        sounds.pause(p);
        sounds.resume(p);
        assertFalse(sounds.hasStopped(p));
        sounds.stop(p);
        assertTrue(sounds.hasStopped(p));
        sounds.bufferData(1, null);
        sounds.release();
        List<Engine.Call> calls = Engine.all();
        // Only calls named sound… are kept; entry 1 is left out of the comparison below, so only
        // init and the calls from play onward are pinned.
        calls.removeIf(c -> !c.name.startsWith("sound"));
        assertEquals("soundInit[4, 8, 2, 1]", calls.get(0).toString());
        assertEquals("[soundPlay[1, 0.5, 1.5, true], soundVolume[1, 0.25], soundRate[1, 2.0], soundLooping[1, false], "
                + "soundPause[1], soundResume[1], soundStop[1], soundUnload[1], soundRelease[]]",
                calls.subList(2, calls.size()).toString());
    }

    @Test
    public void slotsAreClaimedOnceReclaimedAndFreed() throws Exception {
        AudioRig.engine();
        SoundInterface sounds = new SoundInterface(new int[] {2, 1, 1, 0});
        sounds.bufferData(1, AudioRig.sound(100));
        sounds.bufferData(2, AudioRig.sound(100));
        assertEquals(1, Engine.count("soundLoad"));
        assertEquals(0, sounds.obtainUnusedPlayer());
        assertEquals(1, sounds.obtainUnusedPlayer());
        assertEquals(-1, sounds.obtainUnusedPlayer());
        // Playing sound 2 on player 1 fails, and that slot can be obtained again.
        assertFalse(sounds.play(1, 2));
        assertEquals(1, sounds.obtainUnusedPlayer());
        sounds.play(0, 1);
        sounds.engine.stop(sounds.players[0].handle);
        assertEquals(0, sounds.obtainUnusedPlayer());
        assertEquals(-1, sounds.obtainUnusedPlayer());
        sounds.play(0, 1);
        // Making the engine hand out player 0's handle again means the play on player 1 takes over
        // that stream, so player 0 reads as stopped and stopping it sends no soundStop.
        ReflectionHelpers.setField(Shadow.extract(sounds.engine), "nextStream", sounds.players[0].handle);
        sounds.play(1, 1);
        assertTrue(sounds.hasStopped(0));
        Engine.clear();
        sounds.stop(0);
        assertEquals(0, Engine.count("soundStop"));
    }
}
