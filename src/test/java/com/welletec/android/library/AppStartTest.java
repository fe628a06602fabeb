/*
 * Starts the app through Host and checks startup as Engine records it: the cover is up at once,
 * run level 1 and more than two drawn frames come within 2000 ms with exactly one native bind and
 * one surface creation, and after a further 3000 ms the cover is gone.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesRunningRendersAndDropsTheCoverAfterTheSplash() throws Exception {
        Host host = Host.start();
        assertTrue(host.coverShown());
        assertTrue(host.runUntil(() -> Host.runLevel() == 1 && Engine.count("onRenderDrawFrame") > 2, 2000));
        assertEquals(1, Engine.count("bindNativeCode"));
        assertEquals(1, Engine.count("onRenderSurfaceCreated"));
        host.run(3000);
        assertFalse(host.coverShown());
    }
}
