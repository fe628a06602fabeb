/*
 * Checks the AudioTrack path of the sound interface: with OpenSL sounds switched off, a sound
 * buffered and played on one player is written through shadowed audio tracks, and the player
 * reports stopped once playback ends.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;

import android.media.AudioFormat;

import com.welletec.android.library.audiostub.AudioEngine;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicIntegerArray;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRig.Device.class)
public class SoundInterfaceFallbackTest {

    @Test
    public void soundIsWrittenToATrackAndItsVoiceFreedAtItsEnd() throws Exception {
        AudioRig.app();
        AudioEngine.useOpenSlSounds = false;
        AtomicIntegerArray written = new AtomicIntegerArray(2);
        // Index 1 sums bytes written in 8-bit PCM and index 0 sums every other encoding, so the
        // asserts below require both kinds of track to receive data, at least 2000 bytes for the
        // non-8-bit kind.
        ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                written.addAndGet(format.getEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 0, data.length));
        SoundInterface sounds = AudioRig.make(FatApp.getSoundInterfaceClass(), new int[] {2, 4, 1, 22050});
        sounds.bufferData(1, AudioRig.sound(1000));
        int p = sounds.obtainUnusedPlayer();
        sounds.setVolume(p, 1);
        sounds.setRate(p, 1);
        assertTrue(sounds.play(p, 1));
        assertTrue(AudioRig.until(() -> sounds.hasStopped(p)));
        assertTrue(written.get(0) >= 2000);
        assertTrue(written.get(1) > 0);
    }
}
