/*
 * Checks that EventBus3 replays its lifecycle history to a listener added late, bringing it no
 * further than the bus has gone.
 */
package com.welletec.fatapptrunk.lifecycle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBus3Test {
    final List<String> seen = new ArrayList<>();
    final Bundle saved = new Bundle();

    LifecycleListener recorder() {
        return new LifecycleListener() {
            // Records, by identity, whether onCreate got the very Bundle that was passed to the
            // bus.
            public void onCreate(Bundle b) { seen.add(b == saved ? "create saved" : "create"); }
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onWindowFocusChanged(boolean f) { seen.add("focus " + f); }
            public void onDestroy() { seen.add("destroy"); }
        };
    }

    @Test
    public void lateListenerIsBroughtOnlyAsFarAsTheLifecycleHasGone() {
        EventBus3 bus = new EventBus3();
        bus.onCreate(saved);
        bus.onStart();
        bus.onResume();
        bus.onWindowFocusChanged(true);
        bus.onPause();
        LifecycleListener l = recorder();
        bus.addListener(l);
        // A listener added after pause is replayed create with the saved bundle, start and focus,
        // but not resume.
        assertEquals("[create saved, start, focus true]", seen.toString());
        bus.removeListener(l);
        bus.onStop();
        bus.onDestroy();
        bus.addListener(recorder());
        // A listener added after destroy gets nothing, and the removed listener saw neither stop
        // nor destroy.
        assertEquals("[create saved, start, focus true]", seen.toString());
    }
}
