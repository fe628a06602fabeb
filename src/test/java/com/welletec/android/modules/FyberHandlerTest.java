/*
 * Drives the Fyber module through dispatch as the engine would. With no fill, requests for video
 * and interstitial and a show report no ad. Once fill is set, the requests report availability and
 * the shown video and interstitial open activities for result. A successful video result then
 * sends a reward message naming the video's placement.
 */
package com.welletec.android.modules;

import static com.welletec.android.modules.FyberModuleTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.AdRequester;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FyberHandlerTest {

    @Test
    public void engineHearsNoAdWithoutFillAndTheRewardAfterAFilledVideo() {
        Host host = Host.start();
        ModuleBase m = ModuleLoader.module;
        go(m, 0, CONFIG);
        go(m, 1, 1, 0);
        Engine.clear();
        go(m, 2, 1, 0, "video");
        go(m, 2, 1, 0, "interstitial");
        // Requests answer asynchronously, so the host runs until both module messages have
        // arrived.
        assertTrue(host.runUntil(() -> Engine.count("module") == 2, 2000));
        go(m, 2, 1, 1, "video", "p1");
        assertEquals("[module[1, [1, 0, false]], module[1, [1, 2, false]], module[1, [1, 1, false]]]", sent());

        AdRequester.setFill(AdFormat.REWARDED_VIDEO, new Intent("video"));
        AdRequester.setFill(AdFormat.INTERSTITIAL, new Intent("interstitial"));
        go(m, 2, 1, 0, "video");
        go(m, 2, 1, 0, "interstitial");
        assertTrue(host.runUntil(() -> Engine.count("module") == 2, 2000));
        go(m, 2, 1, 1, "video", "p2");
        Intent[] ad = new Intent[1];
        // The video's result intent is kept so its result can be delivered after the interstitial
        // has opened.
        assertTrue(host.runUntil(() -> (ad[0] = startedFor(host.activity(), 0x00080101)) != null, 2000));
        // An interstitial shown before the video's result comes back: the reward names the video's placement.
        go(m, 2, 1, 1, "interstitial", "p3");
        assertTrue(host.runUntil(() -> startedFor(host.activity(), 0x00080102) != null, 2000));
        shadowOf(host.activity()).receiveResult(ad[0], Activity.RESULT_OK, null);
        assertEquals("[module[1, [1, 0, true]], module[1, [1, 2, true]], module[1, [1, 1, true]], module[4, [1.0, video, p2, true]]]", sent());
    }
}
