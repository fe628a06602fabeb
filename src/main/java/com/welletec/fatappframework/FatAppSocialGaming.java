/*
 * Connects engine calls to Google Play Games through a GoogleApiClient and a GamesCallback, which
 * the hosting activity attaches and detaches. Score and achievement submissions and alias lookups
 * run on the calling thread and do nothing without a connected client. Sign-in requests and games
 * screens are posted to the main handler. When showing achievements or a leaderboard finds no
 * connected client, the request is saved in pendingAchievements or pendingLeaderboard and sign-in
 * is requested. runPendingActions later shows the saved screen, and resetPending drops it. The
 * screens are started with request codes 262154 and 262155, which isSignInResult matches.
 */
package com.welletec.fatappframework;

import android.content.ActivityNotFoundException;
import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

public class FatAppSocialGaming {
    /**
     * Supplied by the host; this class always calls it from main-thread runnables.
     */
    public interface GamesCallback {
        void signInSilently();

        void requestSignIn();

        void signOut();
    }

    private GoogleApiClient apiClient;
    private GamesCallback listener;
    private final static FatAppSocialGaming instance = new FatAppSocialGaming();
    private boolean pendingAchievements;
    private String pendingLeaderboard;

    public void attach(GoogleApiClient googleApiClient, GamesCallback listener) {
        this.apiClient = googleApiClient;
        this.listener = listener;
    }

    public void detach() {
        this.apiClient = null;
        this.listener = null;
    }

    /**
     * True when a games screen opened by this class came back with RESULT_RECONNECT_REQUIRED,
     * which means the client needs to sign in again.
     */
    public boolean isSignInResult(int requestCode, int resultCode) {
        return (requestCode == 262154 || requestCode == 262155)
                && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED;
    }

    @Keep
    public static FatAppSocialGaming getInstance() {
        return instance;
    }

    @Keep
    public boolean isAvailable() {
        // Tells only whether a client is attached, not whether it is connected.
        return apiClient != null;
    }

    /**
     * Does nothing when no listener is attached. The engine calls from its own thread; the listener
     * runs on the main thread, where its handlers keep their state and show dialogs.
     */
    @Keep
    public void authenticateIfNotAuthenticated(final boolean silentSignIn) {
        AppContextHolder.mainHandler.post(new Runnable() {
            public void run() {
                // listener is read when the runnable runs, so a detach before then makes this do
                // nothing.
                if (silentSignIn) {
                    if (listener != null) {
                        listener.signInSilently();
                    }
                } else {
                    if (listener != null) {
                        listener.requestSignIn();
                    }
                }
            }
        });
    }

    @Keep
    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    @Keep
    public void userInitiatedSignIn() {
        // The check here skips posting with no client; the posted runnable checks again because
        // detach may run in between.
        if (apiClient != null) {
            AppContextHolder.mainHandler.post(new Runnable() {
                public void run() {
                    // A detach before this runs leaves no client to sign in.
                    if (apiClient != null && !apiClient.isConnected()) {
                        listener.requestSignIn();
                    }
                }
            });
        }
    }

    @Keep
    public void userInitiatedSignOut() {
        if (apiClient != null) {
            AppContextHolder.mainHandler.post(new Runnable() {
                public void run() {
                    if (apiClient != null && apiClient.isConnected()) {
                        listener.signOut();
                    }
                }
            });
        }
    }

    /**
     * The signed-in player's display name; null when signed out or when the games service gives no
     * player.
     */
    @Keep
    public String getAlias() {
        if (isSignedIn()) {
            // May return null even when connected; getAlias then returns null.
            Player player = Games.Players.getCurrentPlayer(apiClient);
            if (player != null) {
                return player.getDisplayName();
            }
        }
        return null;
    }

    @Keep
    public void reportScore(long score, String leaderboard) {
        if (isSignedIn()) {
            // Submission is not tracked, and the score is dropped when not signed in.
            Games.Leaderboards.submitScore(apiClient, leaderboard, score);
        }
    }

    @Keep
    public void showLeaderboard(final String leaderboard) {
        AppContextHolder.mainHandler.post(new Runnable() {
            public void run() {
                // Sign-in is requested only if the screen could not be shown; the leaderboard is
                // kept for runPendingActions.
                if (!showLeaderboardUi(leaderboard)) {
                    pendingLeaderboard = leaderboard;
                    if (listener != null) {
                        listener.requestSignIn();
                    }
                }
            }
        });
    }

    @Keep
    public void reportAchievement(String achievementId, float percentComplete) {
        // Only finished achievements are sent. For example, 99.5 is ignored and 100 unlocks it;
        // partial progress is never reported.
        if (percentComplete >= 100) {
            if (isSignedIn()) {
                Games.Achievements.unlock(apiClient, achievementId);
                // TODO: process return value, what can we do?
            }
        }
    }

    @Keep
    public void showAchievements() {
        AppContextHolder.mainHandler.post(new Runnable() {
            public void run() {
                if (!showAchievementsUi()) {
                    // Set before sign-in is requested, so the host can show the screen after a
                    // successful sign-in.
                    pendingAchievements = true;
                    if (listener != null) {
                        listener.requestSignIn();
                    }
                }
            }
        });
    }

    @Keep
    public void showAccount() {
        // TODO: Don't know what to do here
    }

    /**
     * Clears saved requests so that runPendingActions shows nothing.
     */
    public void resetPending() {
        pendingAchievements = false;
        pendingLeaderboard = null;
    }

    public void resetPendingState() {
        pendingAchievements = false;
        pendingLeaderboard = null;
    }

    /**
     * Each request is cleared before it is shown. If the client still is not connected, the show
     * call returns false and the request is not saved again.
     */
    public void runPendingActions() {
        if (pendingAchievements) {
            pendingAchievements = false;
            showAchievementsUi();
        }
        if (pendingLeaderboard != null) {
            String leaderboard = pendingLeaderboard;
            pendingLeaderboard = null;
            showLeaderboardUi(leaderboard);
        }
    }

    /**
     * Returns true whenever a client is connected, even if starting the screen threw
     * ActivityNotFoundException, so no sign-in is requested in that case.
     */
    private boolean showAchievementsUi() {
        boolean performed = false;
        if (isSignedIn()) {
            try {
                AppContextHolder.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient),
                        262154);
            } catch (ActivityNotFoundException e) {
                // TODO: print this
            }
            performed = true;
        }
        return performed;
    }

    /**
     * Same result rule as showAchievementsUi, using request code 262155.
     */
    private boolean showLeaderboardUi(String leaderboard) {
        boolean performed = false;
        if (isSignedIn()) {
            try {
                AppContextHolder.activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboard),
                        262155);
            } catch (ActivityNotFoundException e) {
                // TODO: print this
            }
            performed = true;
        }
        return performed;
    }
}
