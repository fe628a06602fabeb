package com.welletec.android.library.audiostub;

/**
 * Sounds are addressed by int handles; play takes separate left and right volumes.
 */
public interface SoundPool
{
	int load(SoundDataProxy data);

	int play(int aUID, float leftVolume, float rightVolume, boolean subtract);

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
