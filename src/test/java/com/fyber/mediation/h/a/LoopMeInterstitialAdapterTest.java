/*
 * Robolectric tests that call a on LoopMeInterstitialAdapter and check LoopMeInterstitial's static
 * fill switch and lastCreated record, along with the adapter's ready and lastError fields.
 */
package com.fyber.mediation.h.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import com.loopme.LoopMeInterstitial;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoopMeInterstitialAdapterTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        // Static state survives from one test to the next, so fill and the last created
        // interstitial are reset before each test.
        LoopMeInterstitial.setFill(false);
        LoopMeInterstitial.lastCreated = null;
    }

    static LoopMeInterstitialAdapter request(String ctx, String cfg, Context c) {
        LoopMeInterstitialAdapter a = new LoopMeInterstitialAdapter(null, cfg);
        if (ctx != null) a.k().put("tpn_placement_id", ctx);
        a.a(c);
        // Runs the tasks queued on the main looper, so the asserts see work queued during a.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void coordinatorRequestsAndShowsAFilledInterstitial() {
        LoopMeInterstitial.setFill(true);
        LoopMeInterstitialAdapter a = request("ctx", "cfg", activity);
        // The placement id put under tpn_placement_id is expected as the app key in place of cfg.
        assertEquals("ctx", LoopMeInterstitial.lastCreated.getAppKey());
        assertTrue(a.ready);
        a.a(activity);
        assertTrue(LoopMeInterstitial.lastCreated.shown);
    }

    @Test
    public void interstitialNeedsAnActivityAndAPlacement() {
        // An application context instead of an activity is expected to give "Interstitial is not
        // ready".
        assertEquals("Interstitial is not ready", request("ctx", "cfg", RuntimeEnvironment.getApplication()).lastError);
        assertEquals("no_placement_id", request("", null, activity).lastError);
        assertNull(LoopMeInterstitial.lastCreated);
        // With no placement entry, the cfg argument becomes the app key; without fill the adapter
        // stays not ready until a later call made with fill on.
        LoopMeInterstitialAdapter a = request(null, "cfg", activity);
        assertEquals("cfg", LoopMeInterstitial.lastCreated.getAppKey());
        assertEquals("No ads found", a.lastError);
        assertFalse(a.ready);
        LoopMeInterstitial.setFill(true);
        a.a((Context) activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.ready);
        LoopMeInterstitialAdapter b = new LoopMeInterstitialAdapter(null, "cfg");
        b.a(activity);
        // The expected text ends in a space, and the comparison needs it exactly.
        assertEquals("Interstitial is not initialized ", b.lastError);
    }
}
