/*
 * Holds a fixed set of streaming AudioTracks built from one StreamConfig. Each track's state sits
 * in an atomic integer: 0 when unloaded or failed, 32 free, 48 checked out, 64 handed back and
 * draining. acquireTrack gives out the first free track with its WriteCounter. releaseTrack pads
 * the track to the next chunk boundary from the shared buffer and stops it, then a polled task
 * marks it free again once the head reads zero.
 */
package com.welletec.android.library.audio;

import android.media.AudioTrack;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audiostub.ManagedPlayback;
import com.welletec.android.library.audiostub.PlaybackListener;
import com.welletec.android.library.audiostub.RetentionTarget;

public class TrackPool extends ManagedPlayback {

	final private StreamConfig config;
	final private short[] buffer;

	public TrackPool(PlaybackListener listener, int childCount,
			StreamConfig config, short[] buffer) {
		super(listener, childCount);
		for (int i = 0; i < childCount; i++) {
			monitor.targets[i] = new PooledTrack();
		}
		this.config = config;
		this.buffer = buffer;
	}
	
	public AudioTrack acquireTrack(WriteCounter[] counterBox) {
		
		RetentionTarget[] targets = monitor.targets;
		int count = targets.length;
		AudioTrack result;
		
		find_free: {
			// Targets are scanned in order and compareAndSet lets only one caller win a given
			// track; null is returned when none is free.
			for (int i = 0; i < count; i++) {
				PooledTrack it = (PooledTrack)targets[i];
				// free (32) -> checked out (48)
				if (it.state.compareAndSet(32, 48)) {
					counterBox[0] = it.counter;
					result = it.track;
					break find_free;
				}
			}
			result = null;
		}
		
		return result;
	}

	public void releaseTrack(AudioTrack track) {
		RetentionTarget[] targets = monitor.targets;
		int count = targets.length;
		
		for (int i = 0; i < count; i++) {
			PooledTrack it = (PooledTrack)targets[i];
			if (it.track == track) {
				// checked out (48) -> released (64)
				boolean found = it.state.compareAndSet(48, 64);
				// The match is by identity, so a track not in the pool changes nothing; the assert
				// fires only with assertions enabled.
				assert found;
				if (found) {
					it.fillAndPlay();
				}
			}
		}
	}

	private class PooledTrack extends RetentionTarget {

		public AudioTrack track;
		WriteCounter counter;

		@Override
		public boolean checkAlive() {
			try {
				track = new AudioTrack(
						config.streamType,
						config.sampleRate,
						config.channelConfig,
						config.encoding,
						config.bufferSize,
						AudioTrack.MODE_STREAM);
				if (track != null) {
					if (track.getState() != AudioTrack.STATE_INITIALIZED) {
						track.release();
						track = null;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// A track that did not reach STATE_INITIALIZED is released, and a rejected argument is
			// printed; either way the state becomes 0 and false is returned.
			boolean success = track != null;
			if (success) {
				// The chunk size is half the configured byte size, which matches StreamOutput's
				// buffer length.
				counter = new WriteCounter(config.bufferSize / 2);
				state.set(32);
			} else {
				state.set(0);
			}
			return success;
		}

		@Override
		public boolean tryUnload() {
			track.release();
			track = null;
			counter = null;
			state.set(0);
			return true;
		}

		public void fillAndPlay() {
			track.setStereoVolume(0.0f, 0.0f);
			track.setPlaybackRate(22050);
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				track.play();
			}

			// pad with silence up to the next chunk boundary
			int remaining;
			// played is the next chunk boundary at or above written. With chunkSize 2048 and 3000
			// written, 1096 samples are written and the loop stops at 4096.
			while ((remaining = counter.played - counter.written) > 0) {
				int size = remaining < buffer.length ? remaining : buffer.length;
				track.write(buffer, 0, size);
				counter.advance(size);
			}
			track.stop();
			engine.createTask(new AudioEngine.TaskCallback() {

				int polls;
				
				@Override
				public void onTask(AudioEngine.SoundTask task) {
					if (track.getPlaybackHeadPosition() == 0) {
						// polls is never reset, so this is the third poll that reads zero, not
						// necessarily three in a row.
						if (++polls == 3) { 
							// head has stayed at zero for three polls: track is free again
							state.set(32);
							counter.written = 0;
							counter.played = 0;
							task.postCallback(null);
						}
					}
				}
			});
		}
	}
	
	public class WriteCounter {

		WriteCounter(int chunkSize) {
			this.chunkSize = chunkSize;
		}

		final int chunkSize;
		int written = 0, played = 0;

		/**
		 * Adds to written, then raises played in chunkSize steps until it is at or above written,
		 * and returns the new written total.
		 */
		int advance(int samples) {
			written += samples;

			while (written - played > 0) {
				played += chunkSize;
			}
			return written;
		}
	}
}
