package com.welletec.android.library.audiostub;

/**
 * Sounds are addressed by int handles; play takes a volume, a rate multiplier and a loop flag.
 */
public interface SoundPool
{
	int load(SoundDataProxy data);

	int play(int soundId, float volume, float rate, boolean loop);

	void releaseAll();

	void flush(int uid);

	void setVolume(int uid, float volume);

	void setPlaybackRate(int uid, float rateMod);

	void setLooping(int uid, boolean looping);

	void stop(int uid);

	void resume(int uid);

	void pause(int uid);

	void unload(int uid);

	boolean hasStopped(int uid);
}
