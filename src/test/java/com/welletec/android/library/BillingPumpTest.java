/*
 * Checks that billing results are held back while the game is paused, even for 1500 ms, and are
 * delivered on resume. It runs twice, so delivery must keep working after the first pause.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class BillingPumpTest {

    @Test
    public void resultsReachTheEngineOnRenderedFramesForAsLongAsTheGameRuns() throws Exception {
        BillingRun b = new BillingRun("a");
        b.op(6, null, 0);
        b.host.run(3000);
        for (int i = 0; i < 2; i++) {
            b.host.game.pause();
            b.op(3, new String[] {"a"}, 0);
            b.host.run(1500);
            assertEquals(0, Engine.count("billing"));
            b.host.game.resume();
            assertEquals(Arrays.asList("0 a=Ta/1, false"), b.results(1));
        }
    }
}
