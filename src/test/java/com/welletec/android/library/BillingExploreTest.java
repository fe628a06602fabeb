package com.welletec.android.library;

import static org.junit.Assert.*;

import com.android.vending.billing.InAppBillingServiceStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import android.app.Activity;
import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BillingExploreTest {
    @Test
    public void explore() throws Exception {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> Host.runLevel() == 1 && Engine.count("onRenderDrawFrame") > 2, 3000));
        InAppBillingServiceStandIn store = Host.bindBilling();
        store.addProduct("a", "inapp", "{\"productId\":\"a\",\"title\":\"Gold (My Game)\",\"price\":\"1\"}");
        BillingBridge bridge = (BillingBridge) Engine.last("bindNativeCode").arg(8);
        System.out.println("op0 " + bridge.dispatch(0, null, 0) + " op1 " + bridge.dispatch(1, null, 0) + " op2 " + bridge.dispatch(2, null, 0));
        System.out.println("op3 " + bridge.dispatch(3, new String[]{"a", "b"}, 1));
        System.out.println("op3b " + bridge.dispatch(3, new String[]{"a"}, 1));
        bridge.dispatch(6, null, 0);
        host.run(500);
        System.out.println("billing " + Engine.calls("billing"));
        System.out.println("op4 " + bridge.dispatch(4, "a", 0));
        host.run(500);
        Activity act = host.activity();
        System.out.println("next " + Shadows.shadowOf(act).getNextStartedActivityForResult());
        System.out.println("billing " + Engine.calls("billing"));
    }
}
