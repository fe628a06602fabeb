/*
 * Keeps one pooled AudioTrack fed from a zero-filled buffer while the host has the playback item
 * active. The constructor builds a one-track TrackPool over that buffer and registers it with the
 * host, and detach unregisters it. onActivate checks the track out and starts a FeedThread that
 * writes the buffer in a loop. onDeactivate stops and joins that thread, which returns the track
 * to the pool as it exits.
 */
package com.welletec.android.library.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audiostub.PlaybackItem;
import com.welletec.android.library.audiostub.PlaybackListener;

import java.util.Arrays;

public class StreamOutput implements PlaybackListener {

	final AudioEngine host;
	final TrackPool trackPool;

	final short[] buffer;
	
	static final int minBufferSize;
	static final int bufferLength;
	static {
		int min = AudioTrack.getMinBufferSize(11025, 
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT);
		// A negative error code or a platform minimum below 0x1000 both give 4096 here, and then
		// bufferLength is 2048 shorts.
		minBufferSize = Math.max(0x1000, min);
		bufferLength = minBufferSize / 2;
	}
	
	FeedThread writer;

	public StreamOutput(AudioEngine host) {
		StreamConfig config
			= new StreamConfig(AudioManager.STREAM_MUSIC,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_8BIT,
					11025,
					minBufferSize);
		
		buffer = new short[bufferLength];		
		Arrays.fill(buffer, (short)0);
		
		this.host = host;
		// The pool keeps this same array and writes from it to pad a track that is handed back.
		trackPool = new TrackPool(this, 1, config, buffer);
		this.host.register(trackPool);
	}
	
	public void detach() {
		this.host.unregister(trackPool);
	}

	@Override
	public void onActivate(PlaybackItem child) {
		AudioTrack acquired;
		// One-slot out-parameter, filled by acquireTrack only when it returns a track.
		TrackPool.WriteCounter[] counterBox = { null };
		acquired = trackPool.acquireTrack(counterBox);
		if (acquired != null) {
			writer = new FeedThread(acquired, counterBox[0]);
		}
	}

	@Override
	public void onDeactivate(PlaybackItem child) {
		if (writer != null) {
			writer.stopAndJoin();
			writer = null;
		}
	}

	private class FeedThread implements Runnable {

		final AudioTrack track;
		final TrackPool.WriteCounter counter;
		final Thread thread;
		volatile boolean stopRequested;

		public FeedThread(AudioTrack track, TrackPool.WriteCounter counter) {
			this.track = track;
			this.counter = counter;
			thread = new Thread(this);
			thread.start();
			this.track.play();
		}

		@Override
		public void run() {
			while (!writeChunk() && !stopRequested)
				;
			// The track goes back to the pool however the feed ends, on a stop or a short write.
			trackPool.releaseTrack(track);
			stopRequested = false;
		}

		public boolean writeChunk() {
			int writeAttempt = buffer.length;
			int written = track.write(buffer, 0, writeAttempt);
			counter.advance(written);
			// A short write returns true and ends the run loop; for example, 2048 attempted and
			// 1000 accepted.
			return written < writeAttempt;
		}

		public void stopAndJoin() {
			stopRequested = true;
			try {
				// On interruption the trace is printed and this returns before the thread has
				// ended.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
