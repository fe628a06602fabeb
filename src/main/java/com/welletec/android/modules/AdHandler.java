/*
 * Gives a module one fixed set of calls per ad network: lifecycle, fetching and showing ads by
 * type string, an availability check, and configuration, including level and cycle values that the
 * handler may send along.
 */
package com.welletec.android.modules;

/**
 * One ad network of a module, driven by native code through ModuleBase.dispatch.
 */
public abstract class AdHandler {

	abstract void activate();

	abstract void deactivate();

	/**
	 * Drops the ads requested so far.
	 */
	abstract void reset();

	abstract void request(String type);

	/**
	 * The module has recorded the placement in lastPlacement before this call.
	 */
	abstract void show(String type, String placement);

	/**
	 * Called only while isAvailable() is true.
	 */
	abstract void present(String type);

	abstract boolean isAvailable();

	abstract void configure(String config);

	abstract void applyLevel(int level);

	abstract void applyCycle(int cycle);
}
