/*
 * Feeds MotionEvents to the process's MotionInput and records each pointer the listener receives
 * as id and kind. A second finger going down or up while multi-touch is off is dropped. Once
 * SetMultiTouchEnabled(true) has been applied on the main looper, it is reported. The pointer that
 * went down during that time is still reported as released, before pointer 0, after multi-touch is
 * turned off again.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;

import com.welletec.android.library.FatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotionInputTest {
    final List<String> got = new ArrayList<>();
    final MotionInput in = FatAppProcess.getInstance().displayState;

    void touch(int action, long t, float... xy) {
        // Coordinates come in x,y pairs, and pointer i gets id i, so the index in an action equals
        // the pointer id.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        in.onTouchEvent(MotionEvent.obtain(0, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void multiTouch(boolean on) {
        FatApp.SetMultiTouchEnabled(on);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondPointersCountOnlyWhileMultiTouchIsOn() {
        in.listener = new MotionInput.Listener() {
            public void onBatchStart() { }
            public void onPointer(double t, int id, int kind, float x, float y, float dx, float dy) { got.add(id + ":" + kind); }
            public void onAcceleration(float x, float y, float z) { }
            public void onPendingEvent(int e) { }
        };
        // This is a pointer-down for index 1, built by shifting the index into the action bits as
        // MotionEvent expects.
        int down1 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 10, 5, 5);
        touch(down1, 20, 5, 5, 50, 50);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 30, 5, 5, 50, 50);
        multiTouch(true);
        touch(down1, 40, 5, 5, 60, 60);
        multiTouch(false);
        touch(MotionEvent.ACTION_UP, 50, 5, 5);
        // Kind 0 is reported for a press and 1 for a release. The first finger presses, the second
        // presses only while multi-touch was on, and both are released at the end.
        assertEquals("[0:0, 1:0, 1:1, 0:1]", got.toString());
    }
}
