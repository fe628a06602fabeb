/*
 * Drives one StreamPlayer through a small state machine: 0 means no player, 1 means after init,
 * and 2 means after play. A track is taken from the pool only once play has loaded a buffer and
 * start has been called, in either order. pause and resume are kept in unpaused and applied only
 * to a started, playing voice. Completion and stop both release the player back to state 0, after
 * which init must run again before play.
 */
package com.welletec.android.library.audio;

import android.media.AudioTrack;
import android.util.Log;

public class VoicePlayer implements StreamPlayer.OnComplete {
	
	void log(String message) {
		Log.i("SPSPlay", message);
	}

	StreamPlayer player;
	volatile boolean unpaused;
	volatile boolean started;
	volatile int state;

	public VoicePlayer() {
		state = 0;
	}

	private void startTrack(TrackPool trackPool) {
		TrackPool.WriteCounter[] counterBox = { null };
		AudioTrack acquired = trackPool.acquireTrack(counterBox);
		if (acquired == null) {
			log("Failed to obtain a track for a player from the pool.");
		} else {
			player.track = acquired;
			player.counter = counterBox[0];
		}

		// This runs even if acquisition failed; a player with no track then times playback with
		// its clock.
		if (unpaused) {
			player.start();
		}
	}	

	/*-------------------- Lifecycle --------------------*/

	void release() {
		// Takes no lock itself; its callers here hold this object's lock.
		if (state != 0) {
			if (player.track != null) {
				player.stop();
			}
			player = null;
			state = 0;
		}
	}

	void init(TrackPool pool, int sampleRate, short[] buffer) {
		player = new StreamPlayer(this, pool, sampleRate, buffer);
		state = 1;
	}

	void pause() {
		synchronized (this) {
			if (unpaused) {
				unpaused = false;
				if (started && state == 2) {
					player.pause();
				}
			}
		}
	}

	void resume() {
		synchronized (this) {
			if (!unpaused) {
				unpaused = true;
				if (started && state == 2) {
					player.start();
				}
			}
		}
	}

	void halt() {
		synchronized (this) {
			started = false;
			// state stays 2, so a later start takes a new track.
			if (state == 2) {
				player.stop();
			}
		}
	}

	void start(TrackPool trackPool) {
		synchronized (this) {
			started = true;
			if (state == 2) {
				startTrack(trackPool);
			}
		}
	}

	@Override
	public void available() {
		synchronized (this) {
			if (state == 2) {
				release();
			}
		}
	}

	void stop() {
		synchronized (this) {
			if (state == 2) {
				release();
			}
		}
	}
	
	/*-------------------- Pass-through --------------------*/

	public void play(short[] buffer, String name, TrackPool trackPool, 
			float volume, int speed, boolean loop) {
		synchronized (this) {
			// Needs init first, since player is used directly.
			player.buffer = buffer;
			player.setVolume(volume);
			player.setPlaybackRate(speed);
			player.wrapped = loop;
			unpaused = true;
			state = 2;

			if (started) {
				startTrack(trackPool);
			}
		}
	}	

	public synchronized void setVolume(float volume) {
		if (state >= 1) {
			player.setVolume(volume);
		}
	}

	public synchronized void setRate(int rate) {
		if (state >= 1) {
			player.setPlaybackRate(rate);
		}
	}

	public synchronized void setLooping(boolean looping) {
		if (state >= 1) {
			player.wrapped = looping;
		}
	}
}
