/*
 * Checks what happens when Play services are missing. The availability error dialog appears the
 * first time the engine asks to authenticate after the app is ready and resumed. A later pause,
 * resume and second request do not show it again.
 */
package com.welletec.fatappframework;

import static com.welletec.fatappframework.GoogleSignInTest.fromEngine;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesMissingTest {

    /**
     * Shown alert dialogs are counted by their title, so other dialogs in the same run are not
     * counted.
     */
    static int playDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof AlertDialog && "Google Play services".equals(
                    String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle())) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void errorDialogShowsOnceWhenReadyAndResumed() throws Exception {
        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        Host host = Host.start();
        FatAppSocialGaming games = FatAppSocialGaming.getInstance();
        host.run(200);
        assertFalse(games.isAvailable());
        // The request is made off the main thread, through fromEngine.
        fromEngine(() -> games.authenticateIfNotAuthenticated(true));
        host.run(100);
        assertEquals(1, playDialogs());
        host.game.pause();
        host.game.resume();
        fromEngine(() -> games.authenticateIfNotAuthenticated(true));
        host.run(100);
        assertEquals(1, playDialogs());
    }
}
