/*
 * Holds one process-wide static boolean switch, enabled, which starts false.
 */
package com.welletec.fatappframework;

public abstract class AppFlags {
	public static boolean enabled;
}
