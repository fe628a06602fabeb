/*
 * Drives the app's audio focus handling through Robolectric's ShadowAudioManager. Once the app
 * runs, it is asked for focus, and the test replays focus changes, a pause and resume, and a
 * failed re-request, then compares what the engine was told.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {

    /**
     * Joins the first argument of every recorded inputMusicAllowed call, in call order, into one
     * list string such as "[true, false]".
     */
    static String allowed() {
        List<Object> v = new ArrayList<>();
        for (Engine.Call c : Engine.calls("inputMusicAllowed")) v.add(c.arg(0));
        return v.toString();
    }

    @Test
    public void engineFocusRequestAsksForMusicFocusAndFollowsItsChanges() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1, 10000));
        // The call goes through reflection with a boolean parameter, and the 20 ms run lets posted
        // work finish before the shadow's last request is read.
        ReflectionHelpers.callStaticMethod(FatApp.class, "requestAudioFocus", ClassParameter.from(boolean.class, true));
        host.run(20);
        ShadowAudioManager am = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        ShadowAudioManager.AudioFocusRequest r = am.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, r.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, r.durationHint);
        r.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        r.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.game.pause();
        // Pausing must abandon focus with the very listener the request registered, which is
        // checked by identity.
        assertSame(r.listener, am.getLastAbandonedAudioFocusListener());
        host.game.resume();
        r.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        r.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        host.game.pause().resume();
        // Only six reports are expected although more focus events and lifecycle steps happened,
        // so not every step reaches the engine.
        assertEquals("[true, false, true, true, false, false]", allowed());
    }
}
