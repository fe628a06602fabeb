/*
 * Coordinates playback items, a polling worker thread and the choice of sound and music back ends.
 * register, unregister and dispose may run on any thread: they queue a Command and request a
 * flush, and flushCommands applies the batch, calling item hooks and keeping activeItems, which
 * suspend, resume, onForeground and onBackground walk. SoundTasks run on the worker thread and
 * post their results to the main handler. syncSettings publishes whether activeCount is zero, and
 * any pending reset, to FatApp.state.
 */
package com.welletec.android.library.audiostub;

import android.os.Build;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audio.FallbackSoundPool;
import com.welletec.android.library.audio.MediaPlayerPool;
import com.welletec.android.library.audio.StreamOutput;
import com.welletec.android.library.opensl.OpenSLMusicPool;
import com.welletec.android.library.opensl.OpenSLSoundPool;
import com.welletec.fatapptrunk.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioEngine
{
	private final WorkerThread workerThread = new WorkerThread();
	private final EventDispatcher eventDispatcher = new EventDispatcher();
	private StreamOutput backgroundHandle;
	/**
	 * Changed from several threads; only the 0↔1 transitions request a settings sync.
	 */
	private AtomicInteger activeCount = new AtomicInteger();
	private boolean pendingReset;
	private boolean lastPlaying;
	public boolean suspended, foreground;
	/**
	 * Counts acquire calls not yet matched by release; backgroundHandle exists while it is above
	 * zero.
	 */
	private int initCount;

	public static boolean useOpenSlSounds = true;
	public static boolean useOpenSlMusic = false;
	public static boolean useOpenSlMusicFast = false;
	public static boolean useBufferingMusicQueue = false;

	public void start()
	{
		workerThread.start();
		FatApp.mainThread.requestSettingsSync();
	}

	public void flushCommands()
	{
		eventDispatcher.dispatch();
	}

	public void syncSettings()
	{
		// True when activeCount is zero; state is pushed only when this differs from the last
		// pushed value.
		boolean playing = activeCount.get() == 0;
		if (lastPlaying != playing)
		{
			FatApp.state.quiet = playing;
			FatApp.mainThread.requestIdleUpdate();
			lastPlaying = playing;
		}

		if (pendingReset)
		{
			// Handed over once, then cleared, so later syncs do not reissue it.
			FatApp.state.reset = true;
			FatApp.mainThread.requestIdleUpdate();
			pendingReset = false;
		}
	}

	public void suspend()
	{
		suspended = true;
		for (PlaybackItem item : eventDispatcher.activeItems)
			item.onSuspend();
	}

	public void resume()
	{
		suspended = false;
		for (PlaybackItem item : eventDispatcher.activeItems)
			item.onResume();
	}

	public void onForeground()
	{
		foreground = true;
		for (PlaybackItem item : eventDispatcher.activeItems)
			item.onForeground();
	}

	public void onBackground()
	{
		foreground = false;
		for (PlaybackItem item : eventDispatcher.activeItems)
			item.onBackground();
		FatApp.state.reset = false;
	}

	public void acquire()
	{
		// Only the first acquire creates the StreamOutput; each release must match one, and the
		// last detaches and drops it.
		if (initCount++ == 0)
			backgroundHandle = new StreamOutput(this);
	}

	public void release()
	{
		if (--initCount == 0)
		{
			backgroundHandle.detach();
			backgroundHandle = null;
		}
	}

	public void register(PlaybackItem item)
	{
		// Only queued here; the item's hooks run on the next flushCommands.
		eventDispatcher.commands.add(new Command(0, item));
		FatApp.mainThread.requestCommandFlush();
	}

	public void unregister(PlaybackItem item)
	{
		eventDispatcher.commands.add(new Command(1, item));
		FatApp.mainThread.requestCommandFlush();
	}

	public SoundTask createTask(TaskCallback owner)
	{
		return workerThread.submit(owner);
	}

	public void beginActive()
	{
		if (activeCount.getAndIncrement() == 0)
			FatApp.mainThread.requestSettingsSync();
	}

	public void endActive()
	{
		if (activeCount.decrementAndGet() == 0)
			FatApp.mainThread.requestSettingsSync();
	}

	public void requestReset()
	{
		pendingReset = true;
		FatApp.mainThread.requestSettingsSync();
	}

	/**
	 * Reports a lack of audio resources; the idle update shows the audio error dialog.
	 */
	public void reportFailure()
	{
		FatApp.state.audioErrorPending = true;
		FatApp.mainThread.requestIdleUpdate();
	}

	public void dispose(PlaybackItem item)
	{
		eventDispatcher.commands.add(new Command(2, item));
		FatApp.mainThread.requestCommandFlush();
	}

	public class SoundTask
	{
		private boolean alive;
		private boolean cancelled;
		private final TaskCallback owner;

		public SoundTask(TaskCallback owner)
		{
			this.owner = owner;
			alive = true;
		}

		public void postCallback(final Runnable runnable)
		{
			// Clearing alive stops further dispatch and lets the worker drop the task, even when
			// runnable is null.
			alive = false;
			if (runnable != null)
				AppContextHolder.mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Under the task lock, a cancel either comes first and suppresses the
						// callback or waits for it to finish.
						synchronized (AudioEngine.SoundTask.this)
						{
							if (!cancelled)
								runnable.run();
						}
					}
				});
		}

		public synchronized void cancel()
		{
			cancelled = true;
			alive = false;
		}

		protected synchronized void dispatch()
		{
			// Runs on the worker thread each pass until postCallback or cancel clears alive.
			if (alive)
				owner.onTask(this);
		}
	}

	public interface TaskCallback
	{
		void onTask(SoundTask task);
	}

	// Opcodes: 0 = register, 1 = unregister, 2 = dispose.
	private static class Command
	{
		final int opcode;
		final PlaybackItem target;

		Command(int opcode, PlaybackItem target)
		{
			this.opcode = opcode;
			this.target = target;
		}
	}

	private class WorkerThread implements Runnable
	{
		private Thread thread;
		/**
		 * Counts submitted tasks not yet dropped as dead; zero lets the thread sleep without a
		 * timeout.
		 */
		private AtomicInteger pendingCount = new AtomicInteger();
		private ArrayList<SoundTask> tasks = new ArrayList<SoundTask>(8);
		private ConcurrentLinkedQueue<SoundTask> newTasks = new ConcurrentLinkedQueue<SoundTask>();

		@Override
		public void run()
		{
			synchronized (this)
			{
				for (; ; )
				{
					for (int i = tasks.size(); i-- > 0; )
					{
						SoundTask task = tasks.get(i);
						if (!task.alive)
						{
							pendingCount.getAndDecrement();
							tasks.remove(i);
						}
					}

					for (SoundTask newTask; (newTask = newTasks.poll()) != null; )
						tasks.add(newTask);

					for (SoundTask task : tasks)
						task.dispatch();

					// Clears a leftover interrupt so it does not cut the coming wait short.
					Thread.interrupted();
					try
					{
						if (pendingCount.get() == 0)
							wait();
						else
							wait(20);
					} catch (InterruptedException ignored)
					{
					}
				}
			}
		}

		public void start()
		{
			if (thread == null)
			{
				thread = new Thread(this);
				thread.start();
			}
		}

		public SoundTask submit(TaskCallback taskCallback)
		{
			SoundTask task = new SoundTask(taskCallback);
			newTasks.add(task);
			// Only the 0→1 step interrupts, waking a thread in its untimed wait; otherwise the
			// thread is already polling every 20 ms.
			if (pendingCount.getAndIncrement() == 0)
			{
				if (thread != null)
					thread.interrupt();
			}
			return task;
		}
	}

	private class EventDispatcher
	{
		private ConcurrentLinkedQueue<Command> commands = new ConcurrentLinkedQueue<Command>();
		private ArrayList<PlaybackItem> pendingAdd = new ArrayList<PlaybackItem>(4);
		private ArrayList<PlaybackItem> pendingRemove = new ArrayList<PlaybackItem>(4);
		private ArrayList<PlaybackItem> pendingDispose = new ArrayList<PlaybackItem>(4);
		private ArrayList<PlaybackItem> activeItems = new ArrayList<PlaybackItem>(4);

		public void dispatch()
		{
			Command command;
			while ((command = commands.poll()) != null)
			{
				switch (command.opcode)
				{
					case 0:
						pendingAdd.add(command.target);
						break;

					case 1:
						// An unregister arriving before its register was applied cancels it, so
						// the item gets neither onInit nor onShutdown.
						if (!pendingAdd.remove(command.target))
							pendingRemove.add(command.target);
						break;

					case 2:
						pendingDispose.add(command.target);
						break;
				}
			}

			// We first process PendingAdd.
			for (PlaybackItem item : pendingAdd)
			{
				item.onInit();

				// New items are brought to the engine's current suspended and foreground state
				// right after onInit.
				if (suspended)
					item.onSuspend();

				if (foreground)
					item.onForeground();

				activeItems.add(item);
			}
			pendingAdd.clear();

			// And then PendingRemove.
			for (PlaybackItem item : pendingRemove)
			{
				activeItems.remove(item);

				// Undoes the state hooks before onShutdown so each onForeground or onSuspend is
				// matched; disposals come after, so an item removed and disposed in one batch gets
				// onShutdown before onRelease.
				if (foreground)
					item.onBackground();

				if (suspended)
					item.onResume();

				item.onShutdown();
			}
			pendingRemove.clear();

			// Finally we process any queued disposals.
			for (PlaybackItem item : pendingDispose)
				item.onRelease();
			pendingDispose.clear();
		}
	}

	public SoundPool createSoundPool(AudioConfig config)
	{
		// OpenSL needs API 9 (Gingerbread); otherwise, or with useOpenSlSounds false,
		// FallbackSoundPool is used.
		if (useOpenSlSounds && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return new OpenSLSoundPool(config.primary, config.secondary);
		else
			return new FallbackSoundPool(config.primary, config.secondary);
	}

	public MusicPool createMusicPool(MusicConfig config)
	{
		if (useOpenSlMusic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// The fast path also needs API 14 (Ice Cream Sandwich) and useOpenSlMusicFast.
			boolean fast = useOpenSlMusicFast && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			return new OpenSLMusicPool(config.options, fast);
		} else
			return new MediaPlayerPool(config.options);
	}
}
