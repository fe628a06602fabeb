/*
 * Records each result under billing; the engine never receives it.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for BillingBridge's native result callback: records each result. */
@Implements(className = "com.welletec.android.library.BillingBridge")
public class ShadowBillingBridge {

    @Implementation
    protected void a(int op, Object obj, boolean result) {
        Engine.record("billing", op, obj, result);
    }
}
