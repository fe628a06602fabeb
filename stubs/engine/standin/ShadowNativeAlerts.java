/*
 * Replaces both natives under Robolectric; their calls are only recorded, never passed on.
 */
package standin;

import com.welletec.fatappframework.NativeAlerts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for NativeAlerts' natives: records what the engine is told. */
@Implements(NativeAlerts.class)
public class ShadowNativeAlerts {

    @Implementation
    protected static void cancelled(int groupId, int alertId, String lookupKey) {
        Engine.record("cancelled", groupId, alertId, lookupKey);
    }

    @Implementation
    protected static void dismissed(int groupId, int alertId, String lookupKey, int which, String label,
            String inputText) {
        Engine.record("dismissed", groupId, alertId, lookupKey, which, label, inputText);
    }
}
