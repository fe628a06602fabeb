/*
 * Robolectric tests of LoopMeVideoAdapter that set LoopMeInterstitial's static fill, then read
 * availability as c_2 values and startFailed after calls to a.
 */
package com.fyber.mediation.h.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import com.fyber.ads.videos.b.c_2;
import com.loopme.LoopMeInterstitial;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoopMeVideoAdapterTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        LoopMeInterstitial.setFill(false);
        LoopMeInterstitial.lastCreated = null;
    }

    static void request(LoopMeVideoAdapter v, Context c) {
        v.a(c);
        // Draining the main looper lets work queued during a finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coordinatorRequestsAndShowsAFilledVideo() {
        LoopMeInterstitial.setFill(true);
        LoopMeVideoAdapter v = new LoopMeVideoAdapter(null, "pid");
        request(v, activity);
        assertEquals("pid", LoopMeInterstitial.lastCreated.getAppKey());
        assertEquals(c_2.Success, v.availability);
        v.a(activity);
        assertTrue(LoopMeInterstitial.lastCreated.shown);
    }

    @Test
    public void videoNeedsAnActivityAndAPlacementAndReloadsWithoutFill() {
        LoopMeVideoAdapter none = new LoopMeVideoAdapter(null, "pid");
        // An application context is expected to leave availability at NoVideoAvailable.
        request(none, RuntimeEnvironment.getApplication());
        assertEquals(c_2.NoVideoAvailable, none.availability);
        // An empty placement passed to the constructor must create no interstitial.
        request(new LoopMeVideoAdapter(null, ""), activity);
        assertNull(LoopMeInterstitial.lastCreated);
        none.a(activity);
        // Calling a with an activity on an adapter that never got fill is expected to set
        // startFailed.
        assertTrue(none.startFailed);
        LoopMeVideoAdapter v = new LoopMeVideoAdapter(null, "pid");
        request(v, activity);
        assertEquals(c_2.NoVideoAvailable, v.availability);
        LoopMeInterstitial.setFill(true);
        // The same adapter, requested again once fill is on, moves from NoVideoAvailable to
        // Success.
        request(v, activity);
        assertEquals(c_2.Success, v.availability);
    }
}
