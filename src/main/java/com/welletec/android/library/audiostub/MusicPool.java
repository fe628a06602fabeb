/*
 * Music back-end contract: tracks are addressed by the int id load returns, and prepare's callback
 * later receives that id.
 */
package com.welletec.android.library.audiostub;

public interface MusicPool
{
	String getName();

	void setVolume(int aUID, float volume);

	int load(MusicDataProxy data);

	int prepare(int aUID, CompletionCallback callback);

	void setLooping(int aUID, boolean looping);

	void pause(int aUID);

	void resume(int aUID);

	void unload(int aUID);

	int getCurrentPosition(int aUID);

	void seekTo(int aUID, int msec);

	void shutdown();

	void release(int aUID);

	interface CompletionCallback
	{
		void onComplete(int aUID);
	}
}
