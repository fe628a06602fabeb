/*
 * Only declares hooks. Each one is a notification with no arguments and no result, and every
 * subclass must implement all seven.
 */
package com.welletec.android.library.audiostub;

/**
 * An item the AudioEngine drives from its command queue: onInit and onShutdown on register and
 * unregister, onRelease on dispose, and the engine's suspend, resume, foreground and background
 * state changes while it is registered.
 */
public abstract class PlaybackItem
{
	public abstract void onInit();

	public abstract void onShutdown();

	public abstract void onRelease();

	public abstract void onSuspend();

	public abstract void onResume();

	public abstract void onForeground();

	public abstract void onBackground();
}
