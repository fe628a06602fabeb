// Stand-in for Google Play games' Games: there is no games service here. Scores and unlocks are kept
// in lists a test reads; the leaderboard and achievement screens are intents no app here answers;
// there is no current player unless a test sets one.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private Games() {
    }

    /**
     * Does nothing here; the real call signs the player out of the games service.
     */
    public static void signOut(GoogleApiClient client) {
    }

    public static final class Leaderboards {
        /** Test hook: each submitted score as "leaderboardId=score", in order. */
        public static final List<String> submitted = Collections.synchronizedList(new ArrayList<String>());

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Only records the score in the list; nothing is sent anywhere.
            submitted.add(leaderboardId + "=" + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Players {
        private static volatile Player current;

        /** Test hook: the player getCurrentPlayer gives from now on (null: none). */
        public static void setCurrentPlayer(Player player) {
            current = player;
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return current;
        }
    }

    public static final class Achievements {
        /** Test hook: each unlocked achievement id, in order. */
        public static final List<String> unlocked = Collections.synchronizedList(new ArrayList<String>());

        public static void unlock(GoogleApiClient client, String achievementId) {
            // Only records the id in the list; nothing is sent anywhere.
            unlocked.add(achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
