/*
 * Tests the fallback sound pool with one voice: playback rate scaling and clamping, refusal of a
 * second play while the voice is busy, stop freeing the voice, and a paused looping voice keeping
 * its writer thread across resume.
 */
package com.welletec.android.library.audio;

import static org.junit.Assert.*;

import com.welletec.android.library.AudioRig;
import com.welletec.android.library.audiostub.AudioConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRig.Device.class)
public class FallbackSoundPoolTest {

    /** A one-voice pool at 22050 Hz on the running audio engine. */
    private static FallbackSoundPool oneVoicePool() {
        AudioRig.engine();
        AudioConfig config = new AudioConfig(new int[] {1, 1, 1, 22050});
        return new FallbackSoundPool(config.primary, config.secondary);
    }

    @Test
    public void rateIsClampedAndStopFreesTheVoice() throws Exception {
        FallbackSoundPool pool = oneVoicePool();
        int id = pool.play(pool.load(AudioRig.sound(1000)), 1, 100, false);
        // Rate 100 at 22050 Hz lands on 96000 and rate 0 on 1, so the player rate is held to a
        // range; rate 2 gives 44100, twice the pool rate.
        assertEquals(96000, pool.voices[0].player.playbackRate);
        pool.setPlaybackRate(id, 0);
        assertEquals(1, pool.voices[0].player.playbackRate);
        pool.setPlaybackRate(id, 2);
        assertEquals(44100, pool.voices[0].player.playbackRate);
        assertFalse(pool.hasStopped(id));
        // With the only voice busy, a second play returns 0.
        assertEquals(0, pool.play(0, 1, 1, false));
        pool.stop(id);
        assertTrue(pool.hasStopped(id));
    }

    @Test
    public void aPausedVoiceResumesOnItsOwnWriter() throws Exception {
        FallbackSoundPool pool = oneVoicePool();
        int id = pool.play(pool.load(AudioRig.sound(1000)), 1, 1, true);
        assertTrue(AudioRig.until(() -> pool.voices[0].player.thread != null));
        Thread writer = pool.voices[0].player.thread;
        pool.pause(id);
        pool.resume(id);
        assertSame(writer, pool.voices[0].player.thread);
    }
}
