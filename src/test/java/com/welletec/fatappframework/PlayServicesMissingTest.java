package com.welletec.fatappframework;

import static com.welletec.fatappframework.GoogleSignInTest.fromEngine;
import static org.junit.Assert.*;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesMissingTest {

    @Test
    public void errorDialogShowsOnceWhenReadyAndResumed() throws Exception {
        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        Host host = Host.start();
        FatAppSocialGaming games = FatAppSocialGaming.getInstance();
        host.run(200);
        assertFalse(games.isAvailable());
        int before = ShadowDialog.getShownDialogs().size();
        fromEngine(() -> games.authenticateIfNotAuthenticated(true));
        host.run(100);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.game.pause();
        host.game.resume();
        fromEngine(() -> games.authenticateIfNotAuthenticated(true));
        host.run(100);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }
}
