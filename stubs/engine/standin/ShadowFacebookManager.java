/*
 * Each native only records its name and arguments in Engine. grl always returns null, and gpr
 * stores a copy of the array it receives, so later changes by the caller leave the record
 * unchanged.
 */
package standin;

import android.os.Bundle;

import com.welletec.android.library.FacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for FacebookManager's native callbacks: records each; the hidden string answers null. */
@Implements(FacebookManager.class)
public class ShadowFacebookManager {

    @Implementation
    protected static void sli() {
        Engine.record("sli");
    }

    @Implementation
    protected static void slo() {
        Engine.record("slo");
    }

    @Implementation
    protected static void clia(String error) {
        Engine.record("clia", error);
    }

    @Implementation
    protected static void cloa(String error) {
        Engine.record("cloa", error);
    }

    @Implementation
    protected static void css(boolean mode, String error, String postId) {
        Engine.record("css", mode, error, postId);
    }

    @Implementation
    protected static void des() {
        Engine.record("des");
    }

    @Implementation
    protected static void cder(String error) {
        Engine.record("cder", error);
    }

    @Implementation
    protected static String grl() {
        Engine.record("grl");
        return null;
    }

    @Implementation
    protected static void cdip(String error) {
        Engine.record("cdip", error);
    }

    @Implementation
    protected static void dir(Bundle bundle) {
        Engine.record("dir", bundle);
    }

    @Implementation
    protected static void dis() {
        Engine.record("dis");
    }

    @Implementation
    protected static void gprs() {
        Engine.record("gprs");
    }

    @Implementation
    protected static void gpr(String[] result) {
        Engine.record("gpr", (Object) result.clone());
    }

    @Implementation
    protected static void cgp(String error) {
        Engine.record("cgp", error);
    }

    @Implementation
    protected static void gpre() {
        Engine.record("gpre");
    }

    @Implementation
    protected static void cfpr(boolean granted) {
        Engine.record("cfpr", granted);
    }
}
