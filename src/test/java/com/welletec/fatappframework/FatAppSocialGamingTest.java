/*
 * Holds the shared setup used by the social gaming tests and checks the signed-in path. A score
 * and a 100 percent achievement reach the Games client, while an achievement below 100 does not.
 * Each show call starts the matching screen for a result, with its own request code.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppSocialGamingTest {
    static final FatAppSocialGaming games = FatAppSocialGaming.getInstance();

    /**
     * Makes the services available and connecting succeed, starts the host, then asks to
     * authenticate and runs the loop so sign-in completes before the caller goes on.
     */
    static Host start() {
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SUCCESS));
        Host host = Host.start();
        games.authenticateIfNotAuthenticated(true);
        host.run(200);
        return host;
    }

    static String shown(Host host) {
        ShadowActivity.IntentForResult i = Shadows.shadowOf(host.activity()).getNextStartedActivityForResult();
        // Formats the next activity started for a result as its request code, action and
        // leaderboard extra, or as none if nothing was started.
        return i == null ? "none" : i.requestCode + " " + i.intent.getAction() + " " + i.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID);
    }

    @Test
    public void signedInReportsAndShowsTheGamesScreens() {
        Host host = start();
        assertTrue(games.isSignedIn());
        games.reportScore(5, "lb");
        games.reportAchievement("half", 99.9f);
        games.reportAchievement("done", 100);
        assertEquals("[lb=5]", Games.Leaderboards.submitted.toString());
        assertEquals("[done]", Games.Achievements.unlocked.toString());
        games.showLeaderboard("lb");
        host.run(40);
        assertEquals("262155 " + Games.ACTION_SHOW_LEADERBOARD + " lb", shown(host));
        games.showAchievements();
        host.run(40);
        assertEquals("262154 " + Games.ACTION_SHOW_ACHIEVEMENTS + " null", shown(host));
    }
}
