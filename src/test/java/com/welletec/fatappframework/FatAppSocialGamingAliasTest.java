/*
 * Checks that getAlias returns the current player's name while signed in. After
 * userInitiatedSignOut has been processed by the host's loop, it returns null; start() from
 * FatAppSocialGamingTest does the sign-in first.
 */
package com.welletec.fatappframework;

import static com.welletec.fatappframework.FatAppSocialGamingTest.*;
import static org.junit.Assert.*;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppSocialGamingAliasTest {

    @Test
    public void aliasIsTheSignedInPlayersNameAndNullWhenSignedOut() {
        Host host = start();
        Games.Players.setCurrentPlayer(() -> "Ann");
        assertEquals("Ann", games.getAlias());
        games.userInitiatedSignOut();
        host.run(100);
        assertFalse(games.isSignedIn());
        assertNull(games.getAlias());
    }
}
