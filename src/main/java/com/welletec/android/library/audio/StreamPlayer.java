/*
 * Plays one ring of samples, either through a pooled AudioTrack or, when no track is held, by
 * moving the ring along with the uptime clock. With a track, start launches a writer thread that
 * copies the ring state, writes one chunk, and swaps the copy into pendingBuffer, until a short
 * write or a stop. When the rest of the data fits in one chunk, a polled task watches the head and
 * calls checkFinished, which tells the OnComplete listener. stop mutes the track and records the
 * head position. The track then goes back to the pool at once, or when the writer thread exits.
 */
package com.welletec.android.library.audio;

import android.media.AudioTrack;
import android.os.SystemClock;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioEngine;

import java.util.concurrent.atomic.AtomicReference;

public class StreamPlayer extends AudioRingBuffer implements Runnable {

	AudioTrack track;
	TrackPool pool;
	PositionTracker clock;

	volatile float volume = 1.0f;
	volatile int playbackRate;
	volatile AtomicReference<AudioRingBuffer> pendingBuffer
		= new AtomicReference<AudioRingBuffer>(new AudioRingBuffer());
	/**
	 * Gets a copy of the ring before each write and is then swapped with pendingBuffer, so
	 * pendingBuffer holds the state as of the last write.
	 */
	AudioRingBuffer spareBuffer = new AudioRingBuffer();

	Thread thread;
	TrackPool.WriteCounter counter;
	volatile int endFrame;

	final OnComplete finishListener;
	private AudioEngine.SoundTask _frameListener;

	private void releaseFrameListener() {
		if (_frameListener != null) {
			_frameListener.cancel();
			_frameListener = null;
		}
	}

	private boolean writeBuffer() {
		boolean filled = false;
		AudioRingBuffer copy = spareBuffer;
		spareBuffer.copyFrom(this);

		// When the ring's buffer is its own spare array, the full spare length is written from
		// offset 0 and no end frame is set.
		final boolean usingSpare = copy.buffer == copy.spare;
		int off = 0;
		boolean needsListener = false;

		if (!usingSpare) {
			int avail = copy.available();
			off = copy.wrappedPosition();
			// If what is left fits in one chunk, endFrame is the written total at which the data
			// runs out; with 500 available and 8000 written, that gives 8500.
			if (avail <= copy.spare.length) {
				needsListener = true;
				endFrame = avail + counter.written;
			}
		}
		final int max = copy.spare.length;

		int wrote = track.write(copy.buffer, off, max);
		if (!stopping) {
			this.spareBuffer = pendingBuffer.getAndSet(spareBuffer);
			if (needsListener) {
				// A listener left from an earlier write is cancelled, so only one polls.
				releaseFrameListener();
				_frameListener = FatApp.audio.createTask(new AudioEngine.TaskCallback() {

					@Override
					public void onTask(AudioEngine.SoundTask task) {
						// The test uses the difference against zero, so checkFinished is posted
						// only once the head is past endFrame: it waits at 8500 and posts at 8501.
						if (track.getPlaybackHeadPosition() - endFrame <= 0) return;
						task.postCallback(new Runnable() {

							@Override
							public void run() {
								checkFinished();
							}
						});

					}
				});
			}
		}

		// A short write returns true and ends playLoop; count takes the running total that the
		// WriteCounter returns.
		filled = (wrote >= max) ? true : filled;
		advance(wrote);
		count = counter.advance(wrote);
		return !filled;
	}

	private void playLoop() {
		while (!writeBuffer() && !stopping);
	}

	private void checkFinished() {
		boolean notify;
		synchronized (this) {
			// While stopping, the listener is told only if the head had reached endFrame at stop
			// time: headAtStop 9000 against endFrame 8500 notifies, and 8000 does not.
			notify = (!stopping) || (headAtStop - endFrame >= 0);
		}
		// listener is called outside the lock
		if (notify) {
			finishListener.available();
		}
	}

	private void releaseTrack() {
		pool.releaseTrack(track);
		track = null;

		// The ring is reset from the copy saved at the last write, then moved on by however far
		// the head at stop had gone past count.
		if (pendingBuffer.get().buffer != null) {
			copyFrom(pendingBuffer.get());
			int backMark = (headAtStop - count);
			if (backMark > 0) {
				advance(backMark);
			}
		}

		counter = null;
		endFrame = 0;
		stopping = false;
	}

	private void releaseClock() {
		releaseFrameListener();
		clock.pause();
		clock = null;
	}

	@Override
	public void run() {
		playLoop();
		releaseFrameListener();
		synchronized (this) {
			// The track is released here only when stop left that to this thread. A loop ended by
			// a short write keeps the track for a later start.
			if (stopping) {
				releaseTrack();
			}
			thread = null;
		}
	}

	void start() {
		Thread writer = null;
		synchronized (this) {
			if (track != null) {
				track.setStereoVolume(volume, volume);
				track.setPlaybackRate(playbackRate);
				track.play();
				// The thread is started outside the lock, below. A writer still running after a
				// pause goes on feeding the track, so no second one is made.
				if (thread == null) {
					writer = thread = (new Thread(this));
				}
			} else {
				if (clock == null) {
					clock = new PositionTracker();
				}
				clock.setRate(playbackRate);
			}
		}

		if (clock != null) {
			clock.begin();
		} else if (writer != null) {
			writer.start();
		}
	}

	void pause() {
		synchronized (this) {
			if (clock != null) {
				clock.pause();
			} else {
				track.pause();
			}
		}
	}

	volatile boolean stopping;
	private int headAtStop;

	void stop() {
		synchronized (this) {
			if (!stopping) {
				if (clock != null) {
					releaseClock();
				} else {
					track.setStereoVolume(0.0f, 0.0f);
					track.setPlaybackRate(playbackRate);
					headAtStop = track.getPlaybackHeadPosition();
					stopping = true;
					// With no writer thread, the track goes back to the pool now; otherwise run
					// does it once its loop sees stopping.
					if (thread == null) {
						releaseTrack();
					}
				}
			}
		}
	}

	public void setVolume(float value) {

		volume = value;
		synchronized (this) {
			if ((track != null) && (!stopping)) {
				track.setStereoVolume(volume, volume);
			}
		}
	}

	public void setPlaybackRate(int value) {

		playbackRate = value;
		synchronized (this) {
			if (!stopping) {
				if (clock != null) {
					clock.setRate(playbackRate);
				} else if(track != null){
					track.setPlaybackRate(playbackRate);				
				}
			}
		}
	}

	public StreamPlayer(
			OnComplete listener,
			TrackPool pool,
			int sampleRate,
			short[] playBuffer) {
		super();
		playbackRate = sampleRate;
		// spare is the array written when no data is loaded, and its length sets the size of every
		// write.
		spare = playBuffer;
		this.pool = pool;
		finishListener = listener;
	}

	public interface OnComplete {
		void available();
	}

	/**
	 * Advances the ring by rate * elapsed ms / 1000 frames while running is true. For example, rate
	 * 22050 over 200 ms gives 4410 frames.
	 */
	private class PositionTracker {

		PositionTracker() {
			// The task polls the clock and posts checkFinished once the elapsed frames cover what
			// is left in the ring; releaseClock cancels it through releaseFrameListener.
			_frameListener = FatApp.audio.createTask(new AudioEngine.TaskCallback() {

				@Override
				public void onTask(AudioEngine.SoundTask task) {
					if (advance(true)) {
						task.postCallback(new Runnable() {

							@Override
							public void run() {								
								checkFinished();
							}
						});
					}
				}
			});
		}

		long mark;
		boolean running;
		int rate;

		public synchronized void begin() {
			mark = SystemClock.uptimeMillis();
			running = true;
		}

		public synchronized void pause() {
			advance(false);
			running = false;
		}

		public synchronized void setRate(int newRate) {
			advance(false);
			rate = newRate;
		}

		private boolean advance(boolean query) {
			boolean answer = false;
			final long now = SystemClock.uptimeMillis();
			if (running) {
				// The product of rate and elapsed milliseconds is taken as a long before the cast.
				// mark moves even when not running, so paused time is never counted.
				int frames = (int) (rate * (now - mark) / 1000L);
				if (query && available() <= frames) {
					answer = true;
				}
				StreamPlayer.this.advance(frames);
			}
			mark = now;
			return answer;
		}
	}
}
