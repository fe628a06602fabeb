/*
 * Runs the whole app in a host and checks three behaviours of the main activity. Focus puts the
 * decor view in sticky immersive mode and brings it back within 600 ms after it is cleared. An
 * orientation change keeps or recomputes the splash cover's image matrix. After a stop and
 * restart, the cover is showing 2800 ms later and gone 400 ms after that.
 */
package com.welletec.android.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreenCoverTest {
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Test
    public void focusGoesImmersiveRotationRelaysTheCoverAndAStopRestartsTheSplashWait() throws Exception {
        Host host = Host.start();
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper in 5 ms steps for up to ten seconds until the app state reports
        // ready.
        while (!(FatApp.state != null && FatApp.state.isReady) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(FatApp.state.isReady);
        MainActivity a = host.activity();
        View decor = a.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        host.run(600);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        SplashImageView cover = (SplashImageView) a.gameView.getChildAt(1);
        Configuration c = new Configuration(a.getResources().getConfiguration());
        cover.setImageMatrix(new Matrix());
        a.onConfigurationChanged(c);
        assertTrue(cover.getImageMatrix().isIdentity());
        // Orientation values 1 and 2 swap under 3 minus the value, so only this second call is a
        // real rotation; the first, with an unchanged configuration, left the identity matrix.
        c.orientation = 3 - c.orientation;
        a.onConfigurationChanged(c);
        assertFalse(cover.getImageMatrix().isIdentity());

        host.game.pause().stop();
        host.run(2500);
        host.game.restart().resume().windowFocusChanged(true);
        host.run(2800);
        assertTrue(host.coverShown());
        host.run(400);
        assertFalse(host.coverShown());
    }
}
