/*
 * Checks how the game surface view picks an EGL configuration from the list StandInEgl offers and
 * requests the matching surface pixel format, and the message thrown when nothing fits. The @After
 * step puts the default list back so one test's list cannot leak into another.
 */
package com.welletec.android.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PixelFormat;

import com.welletec.fatappframework.FatAppProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import javax.microedition.khronos.egl.StandInEgl;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceViewTest {

    /**
     * Builds a view over the given configs and returns the format it requested from its holder; a
     * selection failure escapes as a RuntimeException, which failure turns into its message.
     */
    static int format(int[]... configs) {
        StandInEgl.configs = Arrays.asList(configs);
        GameSurfaceView v = new GameSurfaceView(RuntimeEnvironment.getApplication());
        return ((ShadowSurfaceView.FakeSurfaceHolder) v.getHolder()).getRequestedFormat();
    }

    static String failure(int[]... configs) {
        try {
            format(configs);
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    @After
    public void restore() {
        StandInEgl.configs = StandInEgl.DEFAULT_CONFIGS;
    }

    @Test
    public void surfaceTakesTheFormatOfTheChosenConfig() {
        assertEquals(PixelFormat.RGBX_8888, format(StandInEgl.DEFAULT_CONFIGS.toArray(new int[0][])));
        assertFalse(FatAppProcess.getInstance().displayState.hitTester.contains(100, 100));
        // Fields follow the order the failure message prints (red, green, blue, alpha, depth,
        // stencil, client), and these pairs show that list order alone does not decide which offer
        // wins.
        assertEquals(PixelFormat.RGBA_8888, format(new int[] {8, 8, 8, 8, 24, 8, 4}, new int[] {5, 6, 5, 0, 16, 0, 4}));
        assertEquals(PixelFormat.RGBA_8888, format(new int[] {5, 6, 5, 0, 0, 0, 4}, new int[] {8, 8, 8, 8, 8, 0, 4}));
        assertEquals(PixelFormat.RGB_565, format(new int[] {8, 8, 8, 8, 16, 0, 4}, new int[] {5, 6, 5, 0, 16, 0, 4}));
    }

    @Test
    public void noUsableConfigThrowsNamingTheFirstOffered() {
        assertEquals("No appropriate EGL configuration. 1st offered EGL configuration: { R 8 G 8 B 8 A 8 D 24 S 8 CLIENT 1}",
                failure(new int[] {8, 8, 8, 8, 24, 8, 1}));
        assertEquals("No appropriate EGL configuration.", failure());
    }
}
