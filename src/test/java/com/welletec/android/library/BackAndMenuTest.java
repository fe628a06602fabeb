/*
 * Checks how MainActivity's back and menu keys reach the engine, before and after the app sees a
 * certain process in the activity manager's running list on resume.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BackAndMenuTest {

    @Test
    public void backAndMenuGoToTheEngineUntilAMemoryToolIsSeen() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1, 10000));
        MainActivity a = host.activity();
        a.onBackPressed();
        // The back press is forwarded with the current uptime as a double, compared exactly.
        assertEquals((double) SystemClock.uptimeMillis(), Engine.last("inputBackButtonPress").arg(0));
        // onPrepareOptionsMenu returns false and records one inputOptionsButtonPress instead.
        assertFalse(a.onPrepareOptionsMenu(null));
        assertEquals(1, Engine.count("inputOptionsButtonPress"));
        assertFalse(a.isFinishing());

        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE));
        // The process only counts after a pause and resume. Emptying the list and resuming again
        // does not undo it: back then finishes the activity, and the engine's back count stays at
        // one.
        am.setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("idv.aqua.bulldog.x", 9, null)));
        host.game.pause().resume();
        am.setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        host.game.pause().resume();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(1, Engine.count("inputBackButtonPress"));
    }
}
