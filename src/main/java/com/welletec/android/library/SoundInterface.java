/*
 * Audio mixer that maps numbered sound buffers and player slots onto a SoundPool engine from
 * FatApp.audio. Buffer indexes from callers are 1-based and converted on entry, while player
 * indexes are 0-based and not range-checked. A slot goes from DEAD to ALLOCATED when
 * obtainUnusedPlayer claims it, to PLAYING in play, and back to DEAD on stop or once the engine
 * reports the stream stopped. KILLED marks a slot whose stream handle another slot took over.
 * Player operations synchronize on this object.
 */
package com.welletec.android.library;

import android.support.annotation.Keep;
import android.util.Log;

import com.welletec.android.library.audiostub.AudioConfig;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPool;

public class SoundInterface {

	/**
	 * Keeps a loaded sound's engine handle plus the frame count and rate copied from the proxy.
	 * unload nulls engine, so the buffer can't be used after that.
	 */
	class SoundBuffer {
		SoundBuffer(SoundPool engine, int handle, SoundDataProxy bp) {
			super();
			this.engine = engine;
			this.handle = handle;
			this.frames = bp.mNumFrames;
			this.rate = bp.mRate;
	    }

		SoundPool engine;
		int handle;
		int frames, rate;
		
		public void waitForLoad() {
			engine.flush(handle);
		}
		
		void unload() {
			engine.unload(handle);
			engine = null;
		}
	}

	/**
	 * Caches volume, rate and looping so they can be set before playback. The setters forward to
	 * the engine only once state reaches PLAYING, and start passes the cached values to
	 * engine.play.
	 */
	class PlayerSlot {
		SoundBuffer buffer;
		int handle;
		float volume;
		float rate;
		boolean playing; 
		boolean looping;
		int priority;
		
		volatile int state = STATE_DEAD;
		
		public void start(SoundBuffer buffer) {
			this.buffer = buffer;
			handle = buffer.engine.play(buffer.handle, volume, rate, looping);
			
			state = SoundInterface.STATE_PLAYING;			
			playing = true;
			priority = 0;
		}
		public void setVolume(float vol) {
			volume = vol;
			if (state >= STATE_PLAYING) {
				engine.setVolume(handle, volume);
			}
		}
		public void setRate(float rate) {
			this.rate = rate;
			if (state >= STATE_PLAYING) {
				engine.setPlaybackRate(handle, this.rate);
			}
		}
		public void setLooping(boolean loop) {
			this.looping = loop;
			if(state >= STATE_PLAYING) {
				engine.setLooping(handle, this.looping);
			}
		}
		public boolean isStopped() {
			return engine.hasStopped(handle);
		}
		/**
		 * Leaves the stream running and sets the state to KILLED, below DEAD, so setters, stop,
		 * pause and resume no longer act on the shared handle.
		 */
		public void free() {
			playing = false;
			state = STATE_KILLED;
		}
	}
	
	//data
	String[] bufferNames;
	SoundBuffer[] buffers;
	AudioConfig.PrimaryConfig limits;
	SoundPool engine;
	PlayerSlot[] players;
	
	
	//methods
	void log(String msg) {
		Log.i("SIt",msg);
	}
	@Keep
	SoundInterface(int[] config) {
		AudioConfig configobj = new AudioConfig(config);
		limits = configobj.primary;
		
		players = new PlayerSlot[limits.playerCount];
		for (int pidx = 0; pidx < players.length; pidx++) {
			players[pidx] = new PlayerSlot();
		}

		buffers = new SoundBuffer[configobj.primary.bufferCount];
		bufferNames = new String[configobj.primary.bufferCount];

		engine = FatApp.audio.createSoundPool(configobj);
	}
	
	@Keep
	void release() {
		if (engine != null) {
			engine.releaseAll();
		}
		// After release the arrays are null, so no other entry point may be called.
		players = null;
		buffers = null;
		bufferNames = null;
	}
	
	@Keep
	int[] getLimits() {
		// Player count, buffer count and channel count, in that order.
		return new int[] {
				limits.playerCount, limits.bufferCount, limits.channels
		};
	}
	@Keep
	void bufferData(int i, SoundDataProxy dataProxyHolder) {
		// Caller index 1 maps to slot 0. An index of 0 or one past bufferCount is ignored without
		// error.
		i--;
		if (i >= 0 && i < buffers.length) {
			// A sound already in the slot is unloaded, whether the slot is cleared or refilled.
			if (buffers[i] != null) {
				buffers[i].unload();
			}
			// A null proxy clears the slot.
			if (dataProxyHolder == null) {
				bufferNames[i] = null;
				buffers[i] = null;
			} else {
				bufferNames[i] = dataProxyHolder.mName;
				buffers[i] = new SoundBuffer(engine, engine.load(dataProxyHolder),dataProxyHolder);
			}
		}
	}
	@Keep
	void waitOnBuffer(int i) {
		i--;
		// Empty or out-of-range slots are skipped. Otherwise this defers to the engine's flush for
		// the buffer's handle.
		if (i >= 0 && i < buffers.length && buffers[i] != null) {
			buffers[i].waitForLoad();
		}
	}
	

	@Keep
	synchronized int obtainUnusedPlayer() {
		// Example: with slot 0 ALLOCATED and slot 1 PLAYING but finished, slot 1 is reset to DEAD,
		// claimed as ALLOCATED and 1 is returned. -1 means every slot is in use.
		for (int i = 0, e = limits.playerCount; i < e; i++) {
			// A slot the engine reports as finished is reclaimed here before it is tested for
			// reuse. A claimed slot not yet played still holds its last, stopped stream handle, so
			// it is not reclaimed.
			if (players[i].state != SoundInterface.STATE_DEAD && players[i].state != SoundInterface.STATE_ALLOCATED
					&& isPlayerFinished(i)) {
				players[i].state = SoundInterface.STATE_DEAD;
			}
			if (players[i].state == SoundInterface.STATE_DEAD) {
				players[i].state = SoundInterface.STATE_ALLOCATED;
				return i;
			}
		}
		log("Failed to find unused player");
		return -1;
	}

	
	@Keep
	synchronized boolean play(int i, int bufidx) {
		bufidx--;
		// A missing buffer puts the claimed slot back to DEAD, so after a false return the caller
		// has nothing to free.
		if (bufidx < 0 || bufidx >= buffers.length || (buffers[bufidx] == null)) {
			players[i].state = STATE_DEAD;
			return false;
		}

		players[i].start(buffers[bufidx]);

		int numPlayers = limits.playerCount;
		int streamHandle = players[i].handle;
		// If the engine returns a stream handle still recorded by another slot, that slot is
		// freed. Its later stop, pause or volume calls then can't act on this new stream.
		for (int j = 0; j < numPlayers;j++) {
			if (j != i) {
				if (players[j].state > STATE_DEAD && players[j].handle == streamHandle) {
					players[j].free(); // another player holding the same stream handle is released
				}
			}
		}

		return true;
	}
	@Keep
	synchronized void stop(int i) {
		// Only a PLAYING slot is stopped, and stopping returns it to DEAD for reuse.
		if (players[i].state>=STATE_PLAYING) {
			players[i].buffer.engine.stop(players[i].handle);
			players[i].state = STATE_DEAD;
		}
	}
	@Keep
	synchronized void pause(int i) {
		if (players[i].state>=STATE_PLAYING) {
			players[i].buffer.engine.pause(players[i].handle);
			// playing tracks only the pause state. state stays PLAYING, so resume and stop still
			// apply.
			players[i].playing = false;
		}
	}
	@Keep
	synchronized void resume(int i) {
		if (players[i].state>=STATE_PLAYING) {
			players[i].buffer.engine.resume(players[i].handle);
			players[i].playing = true;
		}
	}
	@Keep
	synchronized void setVolume(int i, float volume) {
		players[i].setVolume(volume);
	}
	@Keep
	synchronized void setRate(int i, float rate) {
		players[i].setRate(rate);
	}
	@Keep
	synchronized void setLooping(int i, boolean loop) {
		players[i].setLooping(loop);
	}
	boolean isPlayerFinished(int i) {
		return players[i].isStopped();
	}
	@Keep
	synchronized boolean hasStopped(int i) {
		// DEAD and KILLED slots count as stopped without asking the engine. For ALLOCATED or
		// PLAYING slots the engine decides.
		return players[i].state <= STATE_DEAD || isPlayerFinished(i);
	}

	/**
	 * The order of the values matters. Active checks use >= PLAYING, inactive checks use <= DEAD,
	 * and KILLED sits below DEAD.
	 */
	static final int STATE_KILLED = -1;
    static final int STATE_DEAD = 0;
    static final int STATE_ALLOCATED = 1;
    static final int STATE_PLAYING = 2;
}
