/*
 * Uses the Keyed shadow so purchases signed with BillingRun's key verify, and checks op 3 on
 * product lists. It is held back until op 6, a second op 3 is refused while one waits, unknown
 * SKUs are dropped, and titles are trimmed.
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
import java.util.Collections;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingRun.Keyed.class)
public class BillingProductDetailsTest {

    @Test
    public void detailsWaitForSetupAndListOnlyKnownSkusWithCleanTitles() throws Exception {
        BillingRun b = new BillingRun("a", "n", "c");
        b.store.addProduct("p", "inapp", "{productId:p,title:'(Pack)'}");
        b.store.addProduct("g", "inapp", "{productId:g,title:'Gems(x)'}");
        b.store.addProduct("s", "inapp", "{productId:s,title:'Gold (x) pack'}");
        String n = BillingRun.purchase("n", ""), c = BillingRun.purchase("c", "");
        b.store.addPurchase("inapp", n, BillingRun.sign(n));
        b.store.addPurchase("inapp", c, BillingRun.sign(c));
        assertTrue(b.op(3, new String[] {"c", "a", "x", "p", "g", "s", "n"}, 1));
        // While the first request waits for setup, another one returns false.
        assertFalse(b.op(3, new String[] {"a"}, 0));
        b.host.run(300);
        assertEquals(0, Engine.count("billing"));
        b.op(6, null, 0);
        // A trailing parenthesized suffix is dropped, so "Tc (Game)" becomes "Tc" and "Gems(x)"
        // becomes "Gems", while "(Pack)" and an inner "(x)" stay. Products added here have no
        // price, so nothing follows the slash.
        assertEquals(Arrays.asList("0 c=Tc/1,a=Ta/1,p=(Pack)/,g=Gems/,s=Gold (x) pack/,n=Tn/1, false", "3 c true", "3 n false"),
                b.results(3));
        assertTrue(b.op(3, new String[] {"x"}, 0));
        // A request naming only unknown SKUs gives an empty product list.
        assertEquals(Collections.singletonList("0  false"), b.results(1));
    }
}
