/*
 * Sends a scripted series of touches to the GL child view and checks which ones reach the engine
 * as input touch events, and with what values.
 */
package com.welletec.android.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    @Test
    public void touchesInsideTheHitRegionReachTheEngine() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Engine.count("onRenderSurfaceChanged") > 0, 10000));
        View gl = host.activity().gameView.getChildAt(0);
        int h = (Integer) Engine.last("onRenderSurfaceChanged").arg(1);
        // Each row is action index, x, y and event time in ms; the pairs at y 2, y 1 and three
        // pixels above the bottom probe the hit region's edges, and only the y 2 pair gets
        // through.
        int[][] touches = {{0, 50, 100, 1000}, {2, 60, 110, 1016}, {1, 60, 110, 1032},
                {0, 50, 2, 2000}, {1, 50, 2, 2010}, {0, 50, 1, 3000}, {1, 50, 1, 3010}, {0, 5, h - 3, 4000}, {1, 5, h - 3, 4010}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE};
        for (int[] t : touches) {
            gl.dispatchTouchEvent(MotionEvent.obtain(t[3], t[3], actions[t[0]], t[1], t[2], 0));
        }
        List<String> got = new ArrayList<>();
        for (Engine.Call c : Engine.calls("inputTouchEvent")) got.add(Arrays.toString(c.args));
        // Each event carries the time in seconds, then 0, the action, the current x and y, and the
        // x and y where the touch went down.
        assertEquals(Arrays.asList("[1.0, 0, 0, 50.0, 100.0, 50.0, 100.0]", "[1.016, 0, 2, 60.0, 110.0, 50.0, 100.0]",
                "[1.032, 0, 1, 60.0, 110.0, 50.0, 100.0]", "[2.0, 0, 0, 50.0, 2.0, 50.0, 2.0]",
                "[2.01, 0, 1, 50.0, 2.0, 50.0, 2.0]"), got);
    }
}
