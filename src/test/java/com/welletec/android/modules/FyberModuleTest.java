/*
 * Holds the helpers shared by the module tests and checks app-module initialisation. A second
 * loader init leaves the first module in place, a config with a fyber entry starts the SDK and
 * reports success, and cancelling the offer wall's result sends a message back to the engine.
 */
package com.welletec.android.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.AdRequester;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FyberModuleTest {
    /**
     * The fyber entry, with app id and token, sits at index 1 of the entry list, and the init
     * replies echo that index first.
     */
    static final Object[] CONFIG = {new String[][] {{"admob_iap", "a"}, {"fyber", "app1", "tok"}}, false};

    /**
     * Calls dispatch on a fresh thread and waits up to five seconds, so the module is driven off
     * the main thread and anything it posts to the main looper waits for an idle or a host run.
     */
    static void go(ModuleBase m, int selector, Object... args) {
        Thread engine = new Thread(() -> ReflectionHelpers.callInstanceMethod(m, "dispatch",
                ClassParameter.from(int.class, selector), ClassParameter.from(Object[].class, args)));
        engine.start();
        try {
            engine.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String sent() {
        String s = Engine.calls("module").toString();
        Engine.clear();
        return s;
    }

    /**
     * Drains the started-for-result queue until an entry with the code appears; entries passed
     * over are consumed, so a later call cannot find them.
     */
    static Intent startedFor(Activity a, int code) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.requestCode == code) return r.intent;
        }
        return null;
    }

    @Test
    public void appModuleInitsFyberAndTheOfferWallResultReEnablesIt() {
        Host host = Host.start();
        ModuleBase m = ModuleLoader.module;
        ModuleLoader.init("other", true);
        assertSame(m, ModuleLoader.module);
        Engine.clear();
        go(m, 0, CONFIG);
        assertEquals("[module[0, [1, 1, app1, tok]], module[0, [1, 3, Succeeded]]]", sent());
        go(m, 1, 1, 0);
        AdRequester.setFill(AdFormat.OFFER_WALL, new Intent("wall"));
        go(m, 2, 1, 2, "offerwall");
        Intent[] wall = new Intent[1];
        assertTrue(host.runUntil(() -> (wall[0] = startedFor(host.activity(), 0x00080100)) != null, 2000));
        shadowOf(host.activity()).receiveResult(wall[0], Activity.RESULT_CANCELED, null);
        assertEquals("[module[2, [true]]]", sent());
    }
}
