/*
 * Checks inputOnlineStatus reports: one arrives at start, and each connectivity broadcast sends a
 * fresh one built from the active network set on the shadow ConnectivityManager.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void onlineStatusReachesTheEngineOnStartAndOnEachChange() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Engine.count("inputOnlineStatus") == 1, 10000));
        ConnectivityManager cm = (ConnectivityManager) host.activity().getSystemService(ConnectivityManager.class);
        // Each row pairs a network type with the expected two arguments. The first is true for any
        // connected network, the second only for Wi-Fi and Ethernet, and no active network gives
        // false for both.
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, "[true, true]"}, {ConnectivityManager.TYPE_ETHERNET, "[true, true]"},
                {ConnectivityManager.TYPE_MOBILE, "[true, false]"}, {null, "[false, false]"}};
        for (Object[] c : cases) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The 20 ms run lets the broadcast be handled before the last report is read.
            host.run(20);
            assertEquals(c[1], Arrays.toString(Engine.last("inputOnlineStatus").args));
        }
    }
}
