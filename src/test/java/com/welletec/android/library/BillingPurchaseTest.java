/*
 * Drives op 4 purchase flows through the purchase screen and checks what is reported for a cancel,
 * a foreign payload, a bad signature and a success. It then checks buying SKUs already held, and
 * an unknown one.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.welletec.fatappframework.FatAppProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingRun.Keyed.class)
public class BillingPurchaseTest {
    private BillingRun b;

    /**
     * Starts the flow, reads the payload the app put in the screen's intent, and answers with
     * purchase data carrying that payload or the given one, signed over the data or over "x". The
     * store gains the purchase only on a signed success with the app's own payload, so held()
     * shows what an accepted purchase leaves.
     */
    private List<String> buy(String sku, int code, String payload, boolean signed) throws Exception {
        assertTrue(b.op(4, sku, 0));
        ShadowActivity.IntentForResult f = b.flow();
        String p = f.intent.getStringExtra("developerPayload");
        // The payload is the text FatAppProcess gives for 4122, followed by digits.
        assertTrue(p.matches(FatAppProcess.getInstance().getString(4122) + "\\d+"));
        String data = BillingRun.purchase(sku, payload == null ? p : payload);
        if (code == Activity.RESULT_OK && signed && payload == null) {
            b.store.addPurchase("inapp", data, BillingRun.sign(data));
        }
        b.answer(f, code, code == Activity.RESULT_OK
                ? BillingRun.paid(data, BillingRun.sign(signed ? data : "x")) : InAppBillingServiceStandIn.cancelledResult());
        return b.results(1);
    }

    @Test
    public void purchaseFlowReportsCancelFailureAndSuccess() throws Exception {
        b = new BillingRun("c", "n", "m");
        b.op(6, null, 0);
        b.op(3, new String[] {"c", "n", "m"}, 1);
        b.results(1);
        assertEquals(Arrays.asList("1 n false"), buy("n", Activity.RESULT_CANCELED, null, true));
        assertEquals(Arrays.asList("2 m false"), buy("m", Activity.RESULT_OK, "other", true));
        assertEquals(Arrays.asList("2 m false"), buy("m", Activity.RESULT_OK, null, false));
        assertEquals(Arrays.asList("3 n true"), buy("n", Activity.RESULT_OK, null, true));
        assertEquals(Arrays.asList("3 c true"), buy("c", Activity.RESULT_OK, null, true));
        // Of the two bought, only n remains in the store, so c's purchase was removed and n's
        // kept.
        assertEquals(Arrays.asList("n"), b.held());
        String c = BillingRun.purchase("c", "");
        b.store.addPurchase("inapp", c, BillingRun.sign(c));
        // With a c purchase already in the store, buying n again reports without a screen, and the
        // first try at c returns false. The second try at c also reports without starting a
        // screen.
        assertTrue(b.op(4, "n", 0));
        assertFalse(b.op(4, "c", 0));
        assertEquals(Arrays.asList("3 n false"), b.results(1));
        assertTrue(b.op(4, "c", 0));
        assertEquals(Arrays.asList("3 c true"), b.results(1));
        assertNull(Shadows.shadowOf(b.host.activity()).peekNextStartedActivityForResult());
        assertEquals(Arrays.asList("n"), b.held());
        // An unknown SKU is still accepted by op 4 and only fails in its result.
        assertTrue(b.op(4, "z", 0));
        assertEquals(Arrays.asList("2 z false"), b.results(1));
    }
}
