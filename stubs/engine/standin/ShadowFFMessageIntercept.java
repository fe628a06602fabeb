/*
 * Records each event as ffMessageEvent instead of passing it to the engine.
 */
package standin;

import com.welletec.android.modules.FFMessageIntercept;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for FFMessageIntercept's native event callback. */
@Implements(FFMessageIntercept.class)
public class ShadowFFMessageIntercept {

    @Implementation
    protected static void c(int event) {
        Engine.record("ffMessageEvent", event);
    }
}
