/*
 * Checks ops 0 to 2 around op 6. Ops 0 and 1 answer true even before setup, and op 2 is true only
 * while a result waits. Repeating op 6, or pausing and resuming, never binds a second service
 * connection.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingSetupTest {

    @Test
    public void setupBindsTheServiceOnceAndAnswersSupportAndPending() throws Exception {
        BillingRun b = new BillingRun("a");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();
        assertTrue(b.op(0, null, 0));
        assertTrue(b.op(1, null, 0));
        assertFalse(b.op(2, null, 0));
        b.op(6, null, 0);
        b.host.run(100);
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
        b.op(6, null, 0);
        b.host.game.pause().resume();
        assertTrue(b.op(3, new String[] {"a"}, 0));
        assertTrue(b.op(2, null, 0));
        assertEquals(Arrays.asList("0 a=Ta/1, false"), b.results(1));
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
        assertFalse(b.op(2, null, 0));
    }
}
