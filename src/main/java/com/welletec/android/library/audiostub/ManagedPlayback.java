/*
 * Maps engine lifecycle hooks onto a PlaybackController and a RetentionMonitor built on
 * FatApp.audio. Construction raises the engine's activeCount through the controller and onRelease
 * lowers it; shutdown starts the monitor's stopping pass, suspend and resume rerun its polling,
 * and foreground changes enable or disable the controller.
 */
package com.welletec.android.library.audiostub;

import com.welletec.android.library.FatApp;

public abstract class ManagedPlayback extends PlaybackItem
{
	protected final AudioEngine engine;
	protected final PlaybackController controller;
	protected final RetentionMonitor monitor;

	protected ManagedPlayback(PlaybackListener listener, int targetCount)
	{
		engine = FatApp.audio;
		controller = new PlaybackController(this, engine, listener);
		monitor = new RetentionMonitor(engine, controller, targetCount);
	}

	@Override
	public void onInit()
	{
	}

	@Override
	public void onShutdown()
	{
		monitor.stop();
	}

	@Override
	public void onRelease()
	{
		controller.release();
	}

	@Override
	public void onSuspend()
	{
		monitor.restart();
	}

	@Override
	public void onResume()
	{
		monitor.restart();
	}

	@Override
	public void onForeground()
	{
		controller.enable();
	}

	@Override
	public void onBackground()
	{
		controller.disable();
	}
}
