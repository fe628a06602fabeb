/*
 * Answers EGL10 calls in process, with one fixed display and configs taken from the replaceable
 * configs list; surface creation, queries and errors get fixed answers.
 */
package javax.microedition.khronos.egl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in: a small EGL10 with one display and a few configs (no GPU). eglChooseConfig keeps
 * the configs whose sizes are at least the requested ones and whose renderable type has the
 * requested bits, in list order. Tests may replace the configs.
 */
public final class StandInEgl implements EGL10 {
    public static final StandInEgl INSTANCE = new StandInEgl();

    /** Attribute order of each config: red, green, blue, alpha, depth, stencil, renderable type. */
    private static final int[] KEYS = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
            EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE};

    public static final List<int[]> DEFAULT_CONFIGS = Arrays.asList(
            new int[] {8, 8, 8, 8, 24, 8, 4},
            new int[] {8, 8, 8, 0, 24, 8, 4},
            new int[] {5, 6, 5, 0, 16, 0, 4},
            new int[] {5, 6, 5, 0, 0, 0, 4});

    public static volatile List<int[]> configs = DEFAULT_CONFIGS;

    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };

    private static final class Config extends EGLConfig {
        final int[] values;

        Config(int[] values) {
            this.values = values;
        }

        int get(int key) {
            for (int i = 0; i < KEYS.length; i++) {
                if (KEYS[i] == key) {
                    return values[i];
                }
            }
            return -1;
        }
    }

    private static final class Context extends EGLContext {
        @Override
        public GL getGL() {
            return null;
        }
    }

    private StandInEgl() {
    }

    /**
     * Sizes match as at-least and EGL_RENDERABLE_TYPE as a bit mask, as in EGL. Unlike EGL,
     * attributes outside the seven keys, EGL_CONFIG_ID among them, are ignored, and results keep
     * list order instead of EGL's sort.
     */
    private static boolean matches(Config config, int[] attribs) {
        for (int i = 0; i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
            int have = config.get(attribs[i]);
            if (have < 0) {
                continue;
            }
            boolean ok = attribs[i] == EGL_RENDERABLE_TYPE
                    ? (have & attribs[i + 1]) == attribs[i + 1] : have >= attribs[i + 1];
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] out, int size, int[] count) {
        List<Config> found = new ArrayList<Config>();
        for (int[] values : configs) {
            Config c = new Config(values);
            if (matches(c, attribs)) {
                found.add(c);
            }
        }
        int n = out == null ? found.size() : Math.min(size, found.size());
        for (int i = 0; out != null && i < n; i++) {
            out[i] = found.get(i);
        }
        count[0] = n;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int v = ((Config) config).get(attribute);
        if (v < 0) {
            return false;
        }
        value[0] = v;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] out, int size, int[] count) {
        return eglChooseConfig(display, new int[] {EGL_NONE}, out, size, count);
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new Context();
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) {
        return false;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return null;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return null;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        // Always null, unlike EGL, which gives a new surface or EGL_NO_SURFACE.
        return null;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        // Gives null, where EGL gives EGL_NO_CONTEXT when no context is current.
        return null;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return null;
    }

    @Override
    public int eglGetError() {
        // Always EGL_SUCCESS, whatever call came before.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return null;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
