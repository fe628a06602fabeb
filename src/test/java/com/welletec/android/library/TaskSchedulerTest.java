/*
 * Checks that repeated frame and idle update requests collapse into one pending main-thread post.
 * One idle of the main looper then yields one engine update and one run of each idle task, and a
 * new request after that run schedules again.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    int idle;

    @Test
    public void updatesCoalesceIntoOnePostUntilRun() {
        FatApp.TaskScheduler s = new FatApp.TaskScheduler();
        s.addIdleTask(() -> idle++);
        s.requestFrameUpdate();
        s.requestFrameUpdate();
        s.requestIdleUpdate();
        s.requestIdleUpdate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.count("mainThreadUpdate"));
        assertEquals(1, idle);
        s.requestFrameUpdate();
        s.requestIdleUpdate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Engine.count("mainThreadUpdate"));
        assertEquals(2, idle);
    }
}
