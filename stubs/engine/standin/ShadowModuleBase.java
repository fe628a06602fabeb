/*
 * Records every call; selector 6 answers a one-element Boolean.TRUE array and every other selector
 * gets null.
 */
package standin;

import com.welletec.android.modules.ModuleBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for ModuleBase's native channel: records each selector; the ready query answers true. */
@Implements(ModuleBase.class)
public class ShadowModuleBase {

    @Implementation
    protected Object[] c(int selector, Object[] args) {
        Engine.record("module", selector, args);
        return selector == 6 ? new Object[] {Boolean.TRUE} : null;
    }
}
