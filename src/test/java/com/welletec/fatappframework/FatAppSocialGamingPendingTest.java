/*
 * Checks what happens while signed out. Scores and achievements are dropped rather than kept for
 * later, but requests to show the achievements or leaderboard screens lead to a sign-in, and both
 * screens are shown once it succeeds.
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
public class FatAppSocialGamingPendingTest {

    @Test
    public void signedOutDropsReportsAndShowsScreensOnceSignedIn() {
        Host host = start();
        games.userInitiatedSignOut();
        host.run(100);
        assertFalse(games.isSignedIn());
        games.reportScore(5, "lb");
        games.reportAchievement("done", 100);
        assertTrue(Games.Leaderboards.submitted.isEmpty() && Games.Achievements.unlocked.isEmpty());
        games.showAchievements();
        games.showLeaderboard("lb2");
        host.run(100);
        assertTrue(games.isSignedIn());
        assertEquals("262155 " + Games.ACTION_SHOW_LEADERBOARD + " lb2", shown(host));
        assertEquals("262154 " + Games.ACTION_SHOW_ACHIEVEMENTS + " null", shown(host));
        // Neither request code is left pending afterwards, so each screen was started only once.
        assertFalse(shown(host).startsWith("2621"));
    }
}
