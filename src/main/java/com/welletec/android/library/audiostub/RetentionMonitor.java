/*
 * Polls a fixed array of RetentionTargets from a worker-thread task, then posts play or dispose on
 * the controller to the main thread. schedule pauses the controller and starts that task. While
 * the engine is suspended and the monitor is not stopping, ticks check targets in state 0 and play
 * once all are alive; otherwise they unload targets moved from 32 to 80 and finish when none stay
 * alive. After stop, restart does nothing.
 */
package com.welletec.android.library.audiostub;

public class RetentionMonitor
{
	public String monitorName;
	final AudioEngine manager;
	final PlaybackController controller;
	public final RetentionTarget[] targets;
	private volatile int aliveCount;
	public volatile boolean stopping;
	private AudioEngine.SoundTask pollTask;
	private int failCount;
	private int cooldownTicks;

	public RetentionMonitor(AudioEngine manager, PlaybackController controller, int targetCount)
	{
		monitorName = "RetentionMonitor";
		this.manager = manager;
		this.controller = controller;
		// Slots start null; each must be filled before schedule, since every tick reads each
		// target's state.
		targets = new RetentionTarget[targetCount];
	}

	public void stop()
	{
		stopping = true;
		cancel();
		schedule();
	}

	public void restart()
	{
		if (!stopping)
		{
			cancel();
			schedule();
		}
	}

	public void schedule()
	{
		failCount = 0;
		cooldownTicks = 0;
		controller.pause();
		pollTask = manager.createTask(new AudioEngine.TaskCallback()
		{
			@Override
			public void onTask(AudioEngine.SoundTask task)
			{
				if (stopping || !manager.suspended)
				{
					failCount = 0;

					if (cooldownTicks > 0)
						--cooldownTicks;
					else
					{
						for (RetentionTarget target : targets)
						{
							if (target.state.compareAndSet(32, 80))
							{
								if (target.tryUnload())
									--aliveCount;
							}
						}

						if (aliveCount == 0)
							finish(task, false);
						else
							cooldownTicks = 25;
					}
				} else
				{
					if (cooldownTicks > 0)
						--cooldownTicks;
					else
					{
						for (RetentionTarget target : targets)
						{
							if (target.state.get() == 0)
							{
								target.state.set(16);

								if (target.checkAlive())
								{
									failCount = 0;
									++aliveCount;
								} else
								{
									++failCount;
									// Five failed checks with no success between them request an
									// engine reset and play anyway.
									if (failCount >= 5)
									{
										manager.requestReset();
										finish(task, true);
										break;
									} else
										cooldownTicks = 25;
								}
							}
						}
					}

					if (aliveCount == targets.length)
						finish(task, true);
				}
			}

			private void finish(AudioEngine.SoundTask task, boolean play)
			{
				Runnable postCallback = null;
				if (play)
				{
					postCallback = new Runnable()
					{
						@Override
						public void run()
						{
							controller.play();
						}
					};
				} else if (stopping && aliveCount == 0)
				{
					postCallback = new Runnable()
					{
						@Override
						public void run()
						{
							controller.dispose();
						}
					};
				}

				task.postCallback(postCallback);
			}
		});
	}

	public void cancel()
	{
		if (pollTask != null)
		{
			pollTask.cancel();
			pollTask = null;
		}
	}
}
