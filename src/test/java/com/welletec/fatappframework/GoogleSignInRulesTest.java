/*
 * Checks sign-in around a connection that needs a user resolution. With one earlier cancel stored
 * in canceledSignInCounter, an automatic authenticate starts no resolution, while a user sign-in
 * does and resets the counter. A second request while that resolution is pending starts nothing
 * new. A cancelled result raises the counter, the next user sign-in starts a fresh resolution, and
 * an OK result then connects.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInRulesTest {

    @Test
    public void cancelsAreCountedAndAFailureIsResolvedOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("ffgoogleservicesmanager", Context.MODE_PRIVATE);
        // With this one stored cancel, the automatic authenticate below does not start a
        // resolution.
        prefs.edit().putInt("canceledSignInCounter", 1).commit();
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        PendingIntent signIn = PendingIntent.getActivity(app, 0, new Intent("signin"), PendingIntent.FLAG_IMMUTABLE);
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
        Host host = Host.start();
        ShadowActivity activity = Shadows.shadowOf(host.activity());
        FatAppSocialGaming games = FatAppSocialGaming.getInstance();
        games.authenticateIfNotAuthenticated(true);
        host.run(200);
        assertNull(activity.getLastIntentSenderRequest());

        games.userInitiatedSignIn();
        host.run(100);
        ShadowActivity.IntentSenderRequest resolution = activity.getLastIntentSenderRequest();
        assertEquals(262145, resolution.requestCode);
        assertEquals(0, prefs.getInt("canceledSignInCounter", -1));
        games.userInitiatedSignIn();
        host.run(100);
        // The same request object means no second resolution was started.
        assertSame(resolution, activity.getLastIntentSenderRequest());
        activity.callOnActivityResult(262145, Activity.RESULT_CANCELED, null);
        assertEquals(1, prefs.getInt("canceledSignInCounter", -1));

        games.userInitiatedSignIn();
        host.run(100);
        assertNotSame(resolution, activity.getLastIntentSenderRequest());
        GoogleApiClient.setConnectionResult(new ConnectionResult(ConnectionResult.SUCCESS));
        activity.callOnActivityResult(262145, Activity.RESULT_OK, null);
        host.run(100);
        assertTrue(games.isSignedIn());

        // A user sign-out leaves the counter as it was, and after a pause and resume the client
        // stays signed out instead of reconnecting.
        games.userInitiatedSignOut();
        host.run(100);
        assertEquals(1, prefs.getInt("canceledSignInCounter", -1));
        host.game.pause();
        host.game.resume();
        host.run(100);
        assertFalse(games.isSignedIn());
    }
}
