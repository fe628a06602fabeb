/*
 * Tests the interceptor that wraps the app's Chartboost delegate so that the ff_message location
 * is handled for the engine. While intercepting, events for that location become ffMessageEvent
 * codes and are held back from the app, while other locations pass through. Engine commands cache
 * and show the message depending on fill. Setup clears the static intercepting flag and the
 * Chartboost state before each test.
 */
package com.welletec.android.modules;

import static org.junit.Assert.*;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.*;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class FFMessageInterceptTest {
    static final String FF = "ff_message";
    final List<String> seen = new ArrayList<>();
    final ChartboostDelegate app = new ChartboostDelegate() {
        @Override public void didInitialize() { seen.add("init"); }
        @Override public boolean shouldRequestInterstitial(String l) { return false; }
        @Override public void didCacheInterstitial(String l) { seen.add("cache " + l); }
        @Override public void didClickInterstitial(String l) { seen.add("click " + l); }
        @Override public void didCloseMoreApps(String l) { seen.add("more " + l); }
    };

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(FFMessageIntercept.class, "intercepting", false);
        Chartboost.setFill(false);
        Chartboost.setAutoCacheAds(false);
        Chartboost.showInterstitial(FF);
        Engine.clear();
    }

    static boolean run(int command) {
        return ReflectionHelpers.callStaticMethod(FFMessageIntercept.class, "runCommand",
                ClassParameter.from(int.class, command));
    }

    @Test
    public void engineCachesAndShowsTheMessageAndHearsItsEvents() {
        // Before command 0 the wrapper returns the app delegate itself; afterwards it returns a
        // separate wrapper.
        assertSame(app, FFMessageIntercept.wrapDelegate(app));
        assertFalse(run(0));
        ChartboostDelegate wrapped = FFMessageIntercept.wrapDelegate(app);
        Chartboost.setFill(true);
        // With fill on, commands 1 and 2 fail until command 3 succeeds; then each succeeds once,
        // and a second 1 fails again.
        assertFalse(run(1));
        assertFalse(run(2));
        assertTrue(run(3));
        assertTrue(run(1));
        assertTrue(run(2));
        assertFalse(run(1));
        wrapped.didCacheInterstitial(FF);
        wrapped.didCacheInterstitial("other");
        // Only the cache event for the message location becomes code 1; the other location's cache
        // reaches the app delegate.
        assertEquals("[[1]]", codes());
        assertEquals("[cache other]", seen.toString());
    }

    @Test
    public void messageEventsMapToCodesAndOtherLocationsReachTheApp() {
        run(0);
        ChartboostDelegate w = FFMessageIntercept.wrapDelegate(app);
        for (String l : new String[] {FF, "x"}) {
            w.didDisplayInterstitial(l);
            w.didCacheInterstitial(l);
            w.didFailToLoadInterstitial(l, null);
            w.didFailToRecordClick(l, null);
            w.didDismissInterstitial(l);
            w.didCloseInterstitial(l);
            w.didClickInterstitial(l);
        }
        w.didCloseMoreApps(FF);
        // Display, cache, load failure, click-record failure, dismiss, close and click map to
        // codes 0 to 5, with dismiss and close both 4. For x only cache and click appear, because
        // those are the app handlers that log; more-apps closing reaches the app even for the
        // message location.
        assertEquals("[[0], [1], [2], [3], [4], [4], [5]]", codes());
        assertEquals("[cache x, click x, more ff_message]", seen.toString());
        assertTrue(w.shouldRequestInterstitial(FF));
        assertFalse(w.shouldRequestInterstitial("x"));
        assertTrue(w.shouldDisplayInterstitial("x"));
        Chartboost.setFill(true);
        w.didInitialize();
        assertTrue(run(2));
        assertTrue(run(1));
        // After init with fill on, commands 2 and 1 succeed without a prior 3, and index 3 shows
        // init was passed to the app.
        assertEquals("init", seen.get(3));
    }

    static String codes() {
        return Engine.calls("ffMessageEvent").toString().replace("ffMessageEvent", "");
    }
}
