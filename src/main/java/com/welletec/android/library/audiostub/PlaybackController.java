/*
 * Tracks a playing flag and an enabled flag for one item and tells the listener when both become
 * true (onActivate) or stop being both true (onDeactivate). While not playing it holds one count
 * on the engine's activeCount, taken in the constructor and by pause, and given back by play and
 * release.
 */
package com.welletec.android.library.audiostub;

public class PlaybackController
{
	final PlaybackItem item;
	final AudioEngine manager;
	final PlaybackListener listener;
	boolean playing, enabled;

	public PlaybackController(PlaybackItem item, AudioEngine manager, PlaybackListener listener)
	{
		this.item = item;
		this.manager = manager;
		this.listener = listener;
		this.manager.beginActive();
	}

	public void play()
	{
		if (!playing)
		{
			playing = true;
			manager.endActive();
			if (enabled)
				listener.onActivate(item);
		}
	}

	public void pause()
	{
		if (playing)
		{
			playing = false;
			manager.beginActive();
			if (enabled)
				listener.onDeactivate(item);
		}
	}

	public void enable()
	{
		if (!enabled)
		{
			enabled = true;
			if (playing)
				listener.onActivate(item);
		}
	}

	public void disable()
	{
		if (enabled)
		{
			enabled = false;
			if (playing)
				listener.onDeactivate(item);
		}
	}

	public void release()
	{
		manager.endActive();
	}

	public void dispose()
	{
		manager.dispose(item);
	}
}
