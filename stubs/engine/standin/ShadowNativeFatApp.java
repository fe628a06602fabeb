/*
 * Under Robolectric this replaces bindNativeCode, so its real body never runs.
 */
package standin;

import com.welletec.android.library.FatApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for FatApp.bindNativeCode: records the bridges handed over; binding succeeds. */
@Implements(FatApp.class)
public class ShadowNativeFatApp {

    @Implementation
    protected static boolean bindNativeCode(int mode, int sdkVersion, String systemModel, String googleProjectId,
            String googleAdId, String androidAppId, Object jniBridge, Object facebookBridge,
            Object androidBillingBridge) {
        Engine.record("bindNativeCode", mode, sdkVersion, systemModel, googleProjectId, googleAdId, androidAppId,
                jniBridge, facebookBridge, androidBillingBridge);
        return true;
    }
}
