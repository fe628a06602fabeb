/*
 * Atomic state, starting at 0, plus the unload and alive-check hooks RetentionMonitor drives.
 */
package com.welletec.android.library.audiostub;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RetentionTarget
{
	public AtomicInteger state = new AtomicInteger();

	public abstract boolean tryUnload();

	public abstract boolean checkAlive();
}
