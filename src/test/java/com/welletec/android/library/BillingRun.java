/*
 * Starts the app, binds the billing service from Host, fills it with products, and gives tests the
 * BillingBridge the engine received. Tests call op() as the engine would and read what came back
 * with results(), which also clears every recorded engine call. Purchases are built with
 * purchase() and signed with the class's RSA key. The app only gets that key under the Keyed
 * shadow.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.ProductData;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import standin.Engine;
import standin.Host;
import standin.ShadowFatAppProcess;

/** The running app with the billing stand-in bound, driven as the engine drives it. */
final class BillingRun {
    /**
     * One 1024-bit RSA pair is made when the class loads and shared by every run.
     */
    static final KeyPair KEYS;
    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            KEYS = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The engine handing over the test's public key (string 45654). */
    @Implements(FatAppProcess.class)
    public static class Keyed extends ShadowFatAppProcess {
        @Implementation
        protected String[] b(int[] s) {
            // Runs the base lookup first, then replaces only the first returned string when the
            // first requested id is 45654, so other lookups are unchanged.
            String[] r = super.b(s);
            if (s[0] == 45654) {
                r[0] = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
            }
            return r;
        }
    }

    /**
     * Started in the field initializer, so the app is already running when the constructor body
     * begins.
     */
    final Host host = Host.start();
    final InAppBillingServiceStandIn store;
    final BillingBridge bridge;

    BillingRun(String... products) {
        assertTrue(host.runUntil(() -> Host.runLevel() == 1 && Engine.count("onRenderDrawFrame") > 2, 20000));
        store = Host.bindBilling();
        for (String p : products) {
            // Each title is "T" plus the SKU plus " (Game)" with price 1, which is why results
            // read e.g. "a=Ta/1".
            store.addProduct(p, "inapp", "{productId:" + p + ",title:'T" + p + " (Game)',price:'1'}");
        }
        // The bridge is the ninth argument of the last recorded bindNativeCode call.
        bridge = (BillingBridge) Engine.last("bindNativeCode").arg(8);
        // Empties the queue of started activities, so flow() only sees screens started after
        // construction.
        while (Shadows.shadowOf(host.activity()).getNextStartedActivityForResult() != null) {
        }
    }

    /** Dispatches on a thread of the engine's own. */
    boolean op(int op, Object args, int id) throws InterruptedException {
        boolean[] r = new boolean[1];
        // dispatch runs on a fresh thread that is joined at once. The one-element array carries
        // its result out of the lambda.
        Thread t = new Thread(() -> r[0] = bridge.dispatch(op, args, id));
        t.start();
        t.join();
        return r[0];
    }

    /** The engine's billing results once n have come (and a little after), sorted; then clears them. */
    List<String> results(int n) {
        // Waits at most 20 s. If fewer than n results come, it goes on with those that did instead
        // of failing.
        host.runUntil(() -> Engine.count("billing") >= n, 20000);
        // The extra 200 ms lets results beyond n arrive, so a test also sees unexpected extras.
        host.run(200);
        List<String> out = new ArrayList<String>();
        for (Engine.Call c : Engine.calls("billing")) {
            Object o = c.arg(1);
            if (o instanceof ProductData[]) {
                StringBuilder s = new StringBuilder();
                for (ProductData p : (ProductData[]) o) {
                    s.append(p.mProduct).append('=').append(p.mTitle).append('/').append(p.mPrice).append(',');
                }
                o = s;
            }
            // Each line is the first argument, the formatted second argument and the third, e.g.
            // "0 a=Ta/1, false" for a one-product list.
            out.add(c.arg(0) + " " + o + " " + c.arg(2));
        }
        // Sorting makes arrival order irrelevant. Clearing drops all recorded engine calls, not
        // only billing ones.
        Collections.sort(out);
        Engine.clear();
        return out;
    }

    /** The SKUs of the in-app purchases the store holds. */
    List<String> held() {
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** The purchase screen the app started, once it has. */
    ShadowActivity.IntentForResult flow() {
        ShadowActivity a = Shadows.shadowOf(host.activity());
        // Waits at most 20 s. If no screen was started, null comes back.
        host.runUntil(() -> a.peekNextStartedActivityForResult() != null, 20000);
        return a.getNextStartedActivityForResult();
    }

    /** The purchase screen's result, as it comes back to the paused game. */
    void answer(ShadowActivity.IntentForResult f, int code, Intent data) {
        host.game.pause();
        Shadows.shadowOf(host.activity()).callOnActivityResult(f.requestCode, code, data);
        host.game.resume();
    }

    static String purchase(String sku, String payload) {
        // Builds the purchase JSON with token "t" plus the SKU and the given developer payload.
        // sign() signs exactly these characters as UTF-8 bytes with SHA1withRSA.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
    }

    static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(KEYS.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** A purchase screen's result: the purchase data and its signature. */
    static Intent paid(String data, String signature) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
