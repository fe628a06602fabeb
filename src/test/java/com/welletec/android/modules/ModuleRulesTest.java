/*
 * Tests the Fyber module's answers to the engine, using a fresh module and activity each time. A
 * failed setup makes later requests report errors, unavailable or empty handlers answer no, and
 * settings and show results reach the engine until the module is stopped. Setup clears leftover
 * lifecycle listeners, the static started app id and all ad fills, so state from other tests
 * cannot carry over.
 */
package com.welletec.android.modules;

import static com.welletec.android.modules.FyberModuleTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.AdRequester;
import com.welletec.fatapptrunk.AppContextHolder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class ModuleRulesTest {
    FyberModule m;

    @Before
    public void setUp() {
        ReflectionHelpers.<List<?>>getField(AppContextHolder.lifecycle, "listeners").clear();
        com.fyber.a_2.startedAppId = null;
        for (AdFormat f : AdFormat.values()) AdRequester.setFill(f, null);
        AppContextHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        m = new FyberModule();
        Engine.clear();
    }

    /**
     * Runs pending main-thread work, then returns and clears the module messages.
     */
    static String idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return sent();
    }

    /**
     * Initialises with the fyber entry at index 0, sends command 1 and discards the replies.
     */
    void init() {
        go(m, 0, new String[][] {{"fyber", "app", "tok"}}, false);
        go(m, 1, 0, 0);
        Engine.clear();
    }

    @Test
    public void setupFailureIsReportedAndLaterRequestsAnswerTheError() {
        go(m, 0, new String[][] {{"admob_iap", "a"}}, true);
        // A config without a fyber entry leaves the index at -1.
        assertEquals(-1, FyberModule.fyberIndex);
        AppContextHolder.activity = null;
        go(m, 0, new String[][] {{"fyber", "app", "tok"}}, false);
        assertEquals("[module[0, [0, 1, app, tok]], module[0, [0, 2, Activity cannot be null.]]]", sent());
        // Setup failed for lack of an activity, so command 1 reports the SDK as not started and
        // the video request answers false.
        go(m, 1, 0, 0);
        go(m, 2, 0, 0, "video");
        assertEquals("[module[0, [0, 2, The SDK was not started.]], module[1, [0, 0, false]]]", idle());
        AppContextHolder.lifecycle.onActivityResult(0x00080100, 0, null);
        assertEquals("[module[2, [true]]]", sent());
    }

    @Test
    public void unavailableOrEmptyHandlerAnswersNo() {
        go(m, 0, new String[][] {{"fyber", "app", "tok"}}, false);
        Engine.clear();
        go(m, 2, 0, 0, "video");
        go(m, 2, 0, 2, "offerwall");
        assertEquals("[module[1, [0, 0, false]], module[2, [false]]]", sent());
        // After command 1, the offer wall request answers through the main looper, still false
        // with no fill.
        go(m, 1, 0, 0);
        go(m, 2, 0, 2, "offerwall");
        assertEquals("[module[2, [false]]]", idle());
        // With selector 6 false, a filled interstitial still answers false; set to true, the same
        // request answers true, and a banner request sends nothing.
        go(m, 6, false);
        AdRequester.setFill(AdFormat.INTERSTITIAL, new Intent("i"));
        go(m, 2, 0, 0, "interstitial");
        assertEquals("[module[1, [0, 2, false]]]", idle());
        go(m, 6, true);
        go(m, 2, 0, 0, "interstitial");
        go(m, 2, 0, 0, "banner");
        assertEquals("[module[1, [0, 2, true]]]", idle());
        go(m, 1, 0, 2);
        go(m, 2, 0, 1, "interstitial", "p");
        assertEquals("[module[1, [0, 3, false]]]", sent());
    }

    @Test
    public void showResultsAndSettingsReachTheEngineUntilStopped() {
        init();
        go(m, 3, 0, "plc");
        go(m, 4, 7);
        go(m, 5, 2);
        AdRequester.setFill(AdFormat.INTERSTITIAL, new Intent("i"));
        go(m, 2, 0, 0, "interstitial");
        idle();
        assertEquals("plc", AdRequester.last.placementId);
        assertEquals("{cycle=2, level=7}", new java.util.TreeMap<>(AdRequester.last.parameters).toString());
        go(m, 2, 0, 1, "interstitial", "p");
        idle();
        assertNotNull(startedFor(AppContextHolder.activity, 0x00080102));
        // Of these three results, the first is reported as a success with 3, the second as a
        // failure with 1, and the third sends nothing.
        AppContextHolder.lifecycle.onActivityResult(0x00080102, Activity.RESULT_OK, null);
        AppContextHolder.lifecycle.onActivityResult(0x00080101, Activity.RESULT_CANCELED, null);
        AppContextHolder.lifecycle.onActivityResult(0x00080103, Activity.RESULT_OK, null);
        assertEquals("[module[1, [0, 3, true]], module[1, [0, 1, false]]]", sent());
        go(m, 2, 0, 0, "interstitial");
        // After command 7, neither the pending request nor a later result sends anything.
        go(m, 7);
        AppContextHolder.lifecycle.onActivityResult(0x00080101, Activity.RESULT_OK, null);
        assertEquals("[]", idle());
    }
}
