// Stand-in for the crash reporter's start call (obfuscated as c_2.a): reports nothing and records
// nothing.
package d.a.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, Object... kits) {
    }
}
