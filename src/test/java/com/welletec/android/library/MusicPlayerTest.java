package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Test
    public void musicPlaysStopsWithTheActivityComesBackWhereItWasAndReportsItsEnd() throws Exception {
        Host host = AudioRig.app();
        AudioRig.media(3000, "m");
        AudioRig.make(FatApp.getMusicInterfaceClass(), new int[] {2, 4});
        MusicPlayer music = AudioRig.make(FatApp.getMusicPlayerClass(), "m", 7L);
        music.setVolume(0.5f);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        assertEquals(0.5f, shadowOf(AudioRig.playing().get("m")).getLeftVolume(), 0);
        music.setTime(1.2);
        host.run(400);
        assertEquals(1.6, music.getTime(), 0.05);
        host.game.pause();
        assertTrue(AudioRig.until(() -> AudioRig.playing().isEmpty()));
        host.run(1000);
        host.game.resume();
        assertTrue(AudioRig.until(() -> {
            host.run(20);
            return AudioRig.playing().containsKey("m");
        }));
        assertEquals(1.6, music.getTime(), 0.1);
        assertTrue(host.runUntil(() -> Engine.count("onPlaybackComplete") == 1, 3000));
        assertEquals(7L, Engine.last("onPlaybackComplete").arg(0));
    }

    @Test
    public void aNewPlayerIsHeardAtFullVolumeLoopsWhenAskedAndStopThenPlayStartsOver() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "m");
        new MusicInterface(new int[] {1, 1});
        MusicPlayer music = new MusicPlayer("m", 1);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        assertEquals(1f, shadowOf(AudioRig.playing().get("m")).getLeftVolume(), 0);
        music.setLoops(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, Engine.count("onPlaybackComplete"));
        music.stop();
        assertTrue(AudioRig.playing().isEmpty());
        assertEquals(0, music.getTime(), 0);
        music.setVolume(0.3f);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        assertEquals(0.3f, shadowOf(AudioRig.playing().get("m")).getLeftVolume(), 0);
        assertTrue(AudioRig.playing().get("m").isLooping());
    }

    @Test
    public void releaseStopsAPlayerThatGotItsMediaPlayerOnlyWhenPlayed() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "a", "b");
        new MusicInterface(new int[] {1, 2});
        MusicPlayer first = new MusicPlayer("a", 1);
        MusicPlayer second = new MusicPlayer("b", 2);
        first.release();
        second.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("b")));
        second.release();
        assertTrue(AudioRig.playing().isEmpty());
    }
}
