/*
 * Checks that op 6 given while the game is paused does not bind the billing service, even after
 * 300 ms. The following resume binds exactly one connection and then delivers the waiting op 3
 * result.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingSetupOnResumeTest {

    @Test
    public void setupRequestedWhilePausedWaitsForTheNextResume() throws Exception {
        BillingRun b = new BillingRun("a");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();
        b.host.game.pause();
        b.op(6, null, 0);
        b.op(3, new String[] {"a"}, 0);
        b.host.run(300);
        assertEquals(bound, app.getBoundServiceConnections().size());
        b.host.game.resume();
        assertEquals(Arrays.asList("0 a=Ta/1, false"), b.results(1));
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
    }
}
