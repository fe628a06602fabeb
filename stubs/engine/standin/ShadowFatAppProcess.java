/*
 * b returns an array of nulls as long as ids, while e and c only record.
 */
package standin;

import com.welletec.fatappframework.FatAppProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for FatAppProcess's natives. The engine's hidden strings answer null. */
@Implements(FatAppProcess.class)
public class ShadowFatAppProcess {

    @Implementation
    protected String[] b(int[] ids) {
        Engine.record("b", ids);
        return new String[ids.length];
    }

    @Implementation
    protected static void e() {
        Engine.record("e");
    }

    @Implementation
    protected static void c(long callbackId) {
        Engine.record("c", callbackId);
    }
}
