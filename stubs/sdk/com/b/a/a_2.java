// Stand-in for the crash reporter's crash-reporting kit (obfuscated as a_2): handed to the start call,
// it does nothing.
package com.b.a;

public class a_2 {
}
