/*
 * Checks NativeGateway and FatApp calls that leave the game: links, the store, installed-app
 * checks, exit requests, the share sheet and language codes. Started intents are read from the
 * shadow of AppContextHolder.activity after the main looper runs briefly. Chooser intents are then
 * unwrapped to the intent they offer.
 */
package com.welletec.android.library;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.welletec.fatapptrunk.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Locale;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class NativeGatewayTest {

    /**
     * Lets the main looper run for 50 ms so any posted start has happened, then takes the next
     * started intent, or null if there is none.
     */
    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return shadowOf(AppContextHolder.activity).getNextStartedActivity();
    }

    /**
     * Asserts a chooser with the given title and returns the intent it wraps.
     */
    private static Intent target(Intent chooser, String title) {
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(EXTRA_INTENT);
    }

    /**
     * Only a launchable package also resolves a MAIN/LAUNCHER intent aimed at it.
     */
    private static void install(String pkg, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        if (launchable) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            pm.addResolveInfoForIntent(new Intent(ACTION_MAIN).addCategory(CATEGORY_LAUNCHER).setPackage(pkg), ri);
        }
    }

    @Test
    public void linksAppsAndExitRequestsOnTheRunningApp() {
        Host host = Host.start();
        NativeGateway.openURL("https://example.com/a");
        Intent view = target(started(), "webPage");
        assertEquals(ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        NativeGateway.openMarket("market://details?id=a.b");
        view = started();
        assertEquals(ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=a.b", view.getDataString());
        install("with.launcher", true);
        install("no.launcher", false);
        assertTrue(NativeGateway.isAppInstalled("with.launcher"));
        // Being installed is not enough: without a launcher activity the result is false, the same
        // as for a missing package.
        assertFalse(NativeGateway.isAppInstalled("no.launcher"));
        assertFalse(NativeGateway.isAppInstalled("not.there"));
        NativeGateway.requestToExit(false);
        // With false, the exit request starts the home screen.
        assertTrue(started().hasCategory(CATEGORY_HOME));
        int[] idle = {0};
        assertTrue(host.runUntil(() -> FatApp.state.frameRendered, 5000));
        host.run(200);
        FatApp.mainThread.addIdleTask(() -> idle[0]++);
        host.run(100);
        // The queued idle task has not run yet; requestToExit(true) runs it exactly once and
        // starts no activity.
        assertEquals(0, idle[0]);
        NativeGateway.requestToExit(true);
        host.run(100);
        assertEquals(1, idle[0]);
        assertNull(started());
        host.finish();
    }

    @Test
    public void shareSheetSendsTheScreenshotThroughTheFileProviderWithTheText() {
        Host host = Host.start();
        // The four ints fill a 2 by 2 image, which is saved under the cache folder and shared
        // through the file provider with read permission, while text and link are joined by one
        // space.
        FatApp.showShareSheet(new int[] {-1, 0, -1, 0}, 2, 2, "Look", "https://x.y/z");
        Intent share = target(started(), "Send image to");
        assertEquals(ACTION_SEND, share.getAction());
        assertEquals("content://com.welletec.golfisland.fileprovider/images/screenshot_image.png",
                share.getParcelableExtra(EXTRA_STREAM).toString());
        assertTrue(new File(host.activity().getCacheDir(), "images/screenshot_image.png").length() > 0);
        assertNotEquals(0, share.getFlags() & FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("Look https://x.y/z", share.getStringExtra(EXTRA_TEXT));
        host.finish();
    }

    @Test
    public void withoutPixelsTheShareIsTextOnlyAndWithoutTextUnknown() {
        AppContextHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With null pixels the share is plain text holding the link; with no text either, the
        // title becomes "Send to" and no text extra is set.
        FatApp.showShareSheet(null, 0, 0, null, "https://x.y/z");
        Intent share = target(started(), "Send text to");
        assertEquals("text/plain", share.getType());
        assertEquals("https://x.y/z", share.getStringExtra(EXTRA_TEXT));
        assertNull(share.getParcelableExtra(EXTRA_STREAM));
        FatApp.showShareSheet(null, 0, 0, null, null);
        share = target(started(), "Send to");
        assertFalse(share.hasExtra(EXTRA_TEXT));
    }

    @Test
    public void languageCodes() {
        // Each pair is a resource qualifier and the expected code: Chinese maps by script, else
        // region, with bare zh giving zh-Hant; pt-PT stays, Brazil gives pt, and other regions
        // take an underscore.
        String[][] cases = {{"zh-rCN", "zh-Hans"}, {"zh-rTW", "zh-Hant"}, {"zh", "zh-Hant"}, {"b+zh+Hans+TW", "zh-Hans"},
                {"b+zh+Hant+CN", "zh-Hant"}, {"pt-rPT", "pt-PT"}, {"pt-rBR", "pt"}, {"en-rGB", "en_GB"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], FatApp.getCurrentLanguage());
        }
        Locale.setDefault(new Locale("zh", "TW"));
        // NativeGateway reads the default Locale and returns just "zh" for zh_TW.
        assertEquals("zh", NativeGateway.getCurrentLanguage());
    }
}
