/*
 * One music stream: tracks load to an index, then prepare binds that index to a position source.
 */
package com.welletec.android.library.audiostub;

public interface MusicStream
{
	int load(MusicDataProxy data);

	int prepare(int index, PositionSource posSrc);

	void setVolume(float volume);

	void play();

	void pause();

	void stop();

	void unload(int index);

	interface PositionSource
	{
		int getPosition();
	}

}
