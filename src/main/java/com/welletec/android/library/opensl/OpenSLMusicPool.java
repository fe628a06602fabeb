/*
 * Implements MusicPool with OpenSL through native methods, set up from the config's two values,
 * the app's assets and the decode flag. Besides per-id playback, it provides a QueueInterface
 * stream whose native side prepareQueueInterface sets up. That stream calls back into chooseNext
 * to ask its PositionSource for the next index. Native code reports finished tracks through
 * playbackComplete and failures through reportFailure, which go to a Java callback or to
 * FatApp.audio.
 */
package com.welletec.android.library.opensl;

import android.support.annotation.Keep;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.MusicConfig;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;
import com.welletec.android.library.audiostub.MusicStream;

public class OpenSLMusicPool implements MusicPool {
	final String name;

	public OpenSLMusicPool(MusicConfig.IntPair config, boolean forceDecode) {
		// The name only shows whether forced decoding was chosen.
		name = forceDecode ? "SL-decode-play" : "SL-play";
		// config.first and config.second become the native frames and sampleRate parameters.
		nativeInit(config.first, config.second, FatApp.resourceAccess.assets, forceDecode);
	}

	public MusicStream createQueueInterface() {
		QueueInterface result = new QueueInterface();
		prepareQueueInterface(result);
		return result;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public native void unload(int musicId);

	@Override
	public native void setVolume(int musicId, float level);

	@Override
	public native void setLooping(int musicId, boolean enabled);

	@Override
	public native int load(MusicDataProxy proxy);

	@Override
	public native void resume(int musicId);

	@Override
	public native void release(int musicId);

	@Override
	public native void pause(int musicId);

	@Override
	public native int prepare(int musicId, CompletionCallback callback);

	@Override
	public void shutdown() {
		nativeRelease();
	}

	@Override
	public native void seekTo(int musicId, int posMillis);

	@Override
	public native int getCurrentPosition(int musicId);

	@Keep
	private void playbackComplete(Object cookie, int musicId) {
		// The cookie is whatever was passed to prepare; anything other than a CompletionCallback,
		// null included, is ignored.
		if (cookie instanceof CompletionCallback) {
			((CompletionCallback) cookie).onComplete(musicId);
		}
	}

	@Keep
	private void reportFailure() {
		FatApp.audio.reportFailure();
	}

	native void prepareQueueInterface(Object target);

	native void nativeInit(int frames, int sampleRate, Object manager, boolean forceDecode);

	native void nativeRelease();


	class QueueInterface implements MusicStream {
		@Override
		public native int load(MusicDataProxy proxy);

		@Override
		public native void unload(int musicId);

		@Override
		public void stop() {
			// stop releases this queue's own native side through its private nativeRelease, not
			// the pool's.
			nativeRelease();
		}

		@Keep
		private int chooseNext(Object callback) {
			// Without a PositionSource the queue moves to index 0.
			return (callback instanceof MusicStream.PositionSource) ? ((PositionSource) callback).getPosition() : 0;
		}

		@Keep
		private void reportFailure() {
			FatApp.audio.reportFailure();
		}

		private native void nativeRelease();

		@Override
		public native int prepare(int index, PositionSource callback);

		@Override
		public native void pause();

		@Override
		public native void play();

		@Override
		public native void setVolume(float level);
	}
}
