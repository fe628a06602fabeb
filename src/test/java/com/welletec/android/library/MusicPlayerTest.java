/*
 * Drives MusicPlayer and MusicInterface through AudioRig, which sits on Robolectric's MediaPlayer
 * shadow. Music pauses and resumes with the activity, keeps its position, loops, plays again after
 * stop, and reports its end to the engine with the id given at construction. Each test creates a
 * MusicInterface before any player.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Test
    public void musicPausesWithTheActivityKeepsItsPlaceAndReportsItsEnd() throws Exception {
        Host host = AudioRig.app();
        AudioRig.media(3000, "m");
        AudioRig.make(FatApp.getMusicInterfaceClass(), new int[] {2, 4});
        MusicPlayer music = AudioRig.make(FatApp.getMusicPlayerClass(), "m", 7L);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        music.setTime(1.2);
        host.run(400);
        // Position follows the clock: set to 1.2 s, it reads about 1.6 s after 400 ms of playback.
        assertEquals(1.6, music.getTime(), 0.05);
        host.game.pause();
        // Pausing the activity ends every MediaPlayer, yet after a 1000 ms pause and a resume the
        // position is still about 1.6 s.
        assertTrue(AudioRig.until(() -> AudioRig.players.stream().allMatch(p -> shadowOf(p).getState() == State.END)));
        host.run(1000);
        host.game.resume();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        assertEquals(1.6, music.getTime(), 0.1);
        assertTrue(host.runUntil(() -> Engine.count("onPlaybackComplete") == 1, 3000));
        // Of 3000 ms of media, about 1.4 s remain from 1.6 s, so completion arrives inside the 3 s
        // wait, carrying id 7.
        assertEquals(7L, Engine.last("onPlaybackComplete").arg(0));
    }

    @Test
    public void newMusicIsAtFullVolumeLoopsAndPlaysAgainAfterStop() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "m");
        new MusicInterface(new int[] {1, 1});
        MusicPlayer music = new MusicPlayer("m", 1);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        assertEquals(1f, shadowOf(AudioRig.playing().get("m")).getLeftVolume(), 0);
        music.setLoops(true);
        // Idling 1500 ms past a 1000 ms looping track reports no completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, Engine.count("onPlaybackComplete"));
        music.stop();
        assertTrue(AudioRig.playing().isEmpty());
        // Volume and position set while stopped are applied to the new player when play is called.
        music.setVolume(0.3f);
        music.setTime(0.5);
        music.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("m")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5, music.getTime(), 0.1);
        assertEquals(0.3f, shadowOf(AudioRig.playing().get("m")).getLeftVolume(), 0);
        assertTrue(AudioRig.playing().get("m").isLooping());
    }

    @Test
    public void releaseStopsMusicThatGotItsPlayerLate() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "a", "b");
        new MusicInterface(new int[] {1, 2});
        MusicPlayer first = new MusicPlayer("a", 1);
        MusicPlayer second = new MusicPlayer("b", 2);
        // The first player is released before it ever plays; the second is released while playing,
        // which leaves no player running.
        first.release();
        second.play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("b")));
        second.release();
        assertTrue(AudioRig.playing().isEmpty());
    }

    @Test
    public void preparingAnEmptyFileSlotKeepsNoPlayer() throws Exception {
        AudioRig.engine();
        AudioRig.media(1000, "a", "b");
        new MusicInterface(new int[] {1, 1});
        new MusicPlayer("a", 1).release();
        // Preparing slot 0 with a null name returns 0, and the next player still plays afterwards.
        assertEquals(0, MusicInterface.engine.prepare(0, null));
        new MusicPlayer("b", 2).play();
        assertTrue(AudioRig.until(() -> AudioRig.playing().containsKey("b")));
    }
}
