/*
 * Checks that an authenticate request made off the main thread while paused waits until resume
 * before connecting, and that pause disconnects at once.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.*;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * Runs the call on a new thread and waits for it to end, so the call is made off the main
     * thread.
     */
    static void fromEngine(Runnable call) throws InterruptedException {
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
    }

    @Test
    public void connectsWhenReadyAndResumedAndDisconnectsOnPause() throws Exception {
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SUCCESS));
        Host host = Host.start();
        FatAppSocialGaming games = FatAppSocialGaming.getInstance();
        host.run(200);
        assertTrue(games.isAvailable());
        assertFalse(games.isSignedIn());
        host.game.pause();
        fromEngine(() -> games.authenticateIfNotAuthenticated(true));
        host.run(100);
        assertFalse(games.isSignedIn());
        host.game.resume();
        host.run(100);
        assertTrue(games.isSignedIn());
        // No loop run is needed here: isSignedIn is false straight after pause.
        host.game.pause();
        assertFalse(games.isSignedIn());
    }
}
