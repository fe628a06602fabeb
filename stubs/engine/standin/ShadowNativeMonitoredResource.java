/*
 * Replaces these six natives under Robolectric; each only records its arguments, and the handle is
 * never used.
 */
package standin;

import com.welletec.android.library.opensl.NativeMonitoredResource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for a native audio resource's slots: every grab succeeds. */
@Implements(NativeMonitoredResource.class)
public class ShadowNativeMonitoredResource {

    @Implementation
    protected static void nativeRelease(long h) {
        Engine.record("resourceRelease", h);
    }

    @Implementation
    protected static void nativeReady(long h) {
        Engine.record("resourceReady", h);
    }

    @Implementation
    protected static void nativeNotReady(long h) {
        Engine.record("resourceNotReady", h);
    }

    @Implementation
    protected static void nativeUpdateTask(long h) {
        Engine.record("resourceUpdate", h);
    }

    @Implementation
    protected static boolean nativeGrab(long h, int slot) {
        Engine.record("resourceGrab", h, slot);
        return true;
    }

    @Implementation
    protected static void nativeDrop(long h, int slot) {
        Engine.record("resourceDrop", h, slot);
    }
}
