/*
 * Only getEGL differs from Android, always giving StandInEgl.INSTANCE; getGL stays abstract as it
 * is on Android.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for EGLContext: getEGL() hands out the stand-in EGL (StandInEgl) instead of the
 * device's native one, which these machines lack. javax classes load outside Robolectric's sandbox
 * and cannot be shadowed, so this copy comes first on the test class path.
 */
public abstract class EGLContext {

    public static EGL getEGL() {
        return StandInEgl.INSTANCE;
    }

    public abstract GL getGL();
}
