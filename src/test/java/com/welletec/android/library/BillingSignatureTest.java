/*
 * Runs without the Keyed shadow, so the app never gets the key BillingRun signs with. The held,
 * signed c purchase is reported by neither op 3 nor op 5, and a properly signed purchase of n
 * fails with "2 n false" and adds nothing to the store.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingSignatureTest {

    @Test
    public void withoutTheEnginesKeyNoPurchaseIsAccepted() throws Exception {
        BillingRun b = new BillingRun("c", "n");
        String c = BillingRun.purchase("c", "");
        b.store.addPurchase("inapp", c, BillingRun.sign(c));
        b.op(6, null, 0);
        b.op(3, new String[] {"c", "n"}, 1);
        assertEquals(Arrays.asList("0 c=Tc/1,n=Tn/1, false"), b.results(1));
        b.op(5, null, 0);
        b.op(3, new String[] {"n"}, 0);
        assertEquals(Arrays.asList("0 n=Tn/1, false"), b.results(1));
        assertTrue(b.op(4, "n", 0));
        ShadowActivity.IntentForResult f = b.flow();
        String n = BillingRun.purchase("n", f.intent.getStringExtra("developerPayload"));
        b.answer(f, Activity.RESULT_OK, BillingRun.paid(n, BillingRun.sign(n)));
        assertEquals(Arrays.asList("2 n false"), b.results(1));
        assertEquals(Arrays.asList("c"), b.held());
    }
}
