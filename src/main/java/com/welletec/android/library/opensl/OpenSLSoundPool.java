/*
 * Implements SoundPool entirely with native OpenSL calls. The constructor passes the player count,
 * buffer count, channel count and sharing mode from the two configs to nativeInit, and releaseAll
 * frees everything through nativeRelease.
 */
package com.welletec.android.library.opensl;

import com.welletec.android.library.audiostub.AudioConfig;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPool;

public class OpenSLSoundPool implements SoundPool {

	public OpenSLSoundPool(AudioConfig.PrimaryConfig config, AudioConfig.SecondaryConfig secondary) {
		// secondary.value becomes the native sharingMode argument.
		nativeInit(config.playerCount, config.bufferCount, config.channels, secondary.value);
	}

	@Override
	public native void unload(int soundId);

	@Override
	public native boolean hasStopped(int soundHandle);

	@Override
	public native int load(SoundDataProxy proxy);

	@Override
	public native void setPlaybackRate(int soundHandle, float rate);

	@Override
	public native int play(int soundId, float volume, float rate, boolean loop);

	@Override
	public native void stop(int soundHandle);

	@Override
	public native void setLooping(int soundHandle, boolean loop);

	@Override
	public native void setVolume(int soundHandle, float level);

	@Override
	public native void pause(int soundHandle);

	@Override
	public native void resume(int soundHandle);

	@Override
	public void releaseAll() {
		nativeRelease();
	}

	@Override
	public void flush(int streamId) {

	}

	native void nativeInit(int playerCount, int bufferCount, int channels, int sharingMode);

	native void nativeRelease();
}
