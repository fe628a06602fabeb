/*
 * Checks op 5 over four held purchases, where u is not in the details list. A second op 5 while
 * one runs is refused, and op 2 is true until results are taken. c and d are reported and removed,
 * n is reported and kept, u is left alone, and op 5 runs again afterwards.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingRun.Keyed.class)
public class BillingRestoreTest {

    @Test
    public void restoreReportsKeptSkusConsumesTheOthersAndCanRunAgain() throws Exception {
        BillingRun b = new BillingRun("c", "d", "n", "u");
        b.op(6, null, 0);
        b.op(3, new String[] {"c", "d", "n"}, 2);
        b.results(1);
        for (String sku : new String[] {"c", "d", "n", "u"}) {
            String p = BillingRun.purchase(sku, "");
            b.store.addPurchase("inapp", p, BillingRun.sign(p));
        }
        assertTrue(b.op(5, null, 0));
        assertFalse(b.op(5, null, 0));
        assertTrue(b.op(2, null, 0));
        assertEquals(Arrays.asList("3 c true", "3 d true", "3 n false"), b.results(3));
        assertEquals(Arrays.asList("n", "u"), b.held());
        assertFalse(b.op(2, null, 0));
        assertTrue(b.op(5, null, 0));
        assertEquals(Arrays.asList("3 n false"), b.results(1));
    }
}
