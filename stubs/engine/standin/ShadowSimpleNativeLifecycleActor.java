package standin;

import com.welletec.android.trunk.lifecycle.SimpleNativeLifecycleActor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for the native lifecycle actor's stage callback. */
@Implements(SimpleNativeLifecycleActor.class)
public class ShadowSimpleNativeLifecycleActor {

    @Implementation
    protected static void a(long handle, int stage) {
        Engine.record("lifecycleStage", handle, stage);
    }
}
