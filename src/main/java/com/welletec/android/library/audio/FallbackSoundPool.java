/*
 * Plays loaded sounds on a fixed set of voices that share one track pool. load converts a sound
 * into a mono sample buffer in the first free slot. play claims the first idle voice and hands it
 * that buffer with a clamped rate, and the play id it returns picks the voice in every later call.
 * The constructor registers the pool with the app audio engine, and onActivate and onDeactivate
 * start or halt every voice under the lock. releaseAll must come last, because it drops the voices
 * and buffers that every other call reads.
 */
package com.welletec.android.library.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioConfig;
import com.welletec.android.library.audiostub.PlaybackItem;
import com.welletec.android.library.audiostub.PlaybackListener;
import com.welletec.android.library.audiostub.SoundDataProxy;

import java.util.Arrays;

/**
 * A fixed set of voices shares one TrackPool, with one track per voice. Play ids are the voice
 * index + 1, so 0 means nothing played.
 */
@SuppressWarnings("deprecation")
public class FallbackSoundPool implements com.welletec.android.library.audiostub.SoundPool, PlaybackListener {

	void log(String message) {
		Log.i("SPSub", message);
	}	

	final Object lock = new Object(); // guards the voices

	static final int maxRate;
	static {
		// Upper bound for the clamped playback rate: twice the native output rate.
		maxRate = 2 * AudioTrack.getNativeOutputSampleRate(
				AudioManager.STREAM_MUSIC);
	}

	final int[] bufferSizes = {0x2000, 0x2000};

	final int sampleRate;
	final int bufferSize;
	final int halfBuffer;

	

	// VOICE
	VoicePlayer[] voices;
	/**
	 * Set from the config and dropped to 0 by releaseAll, so the loops over voices stop at once
	 * instead of reading the nulled array.
	 */
	int voiceCount;

	// Output
	final TrackPool pool;

	// Buffers
	short[][] soundBuffers;
	/**
	 * Kept in step with soundBuffers by load: slot i names the sound whose samples are in
	 * soundBuffers[i].
	 */
	String[] soundNames;
	/**
	 * A single 0x2000-sample buffer, handed both to the track pool and to every voice's init.
	 */
	short[] mixBuffer;

	/**
	 * Claims the first voice in state 0 by initialising it, which sets state 1 so a second call
	 * skips it. Returns -1 when all voices are busy.
	 */
	int findFreeVoice() {
		
		int index = 0;
		// The labelled block lets the success path skip both the failure log and the -1 result.
		voiceFind: {
			while (index < voiceCount) {
				if (voices[index].state == 0) {
					voices[index].init(pool, sampleRate, mixBuffer);
					break voiceFind;
				}
				index += 1;
			}
			log("Failed to find unused player");
			index = -1;
		}
		return index;
	}
	
	public FallbackSoundPool(AudioConfig.PrimaryConfig primaryConfig,
			AudioConfig.SecondaryConfig secondaryConfig) {
		// Paired with the release in releaseAll.
		FatApp.audio.acquire();
		
		mixBuffer = new short[0x2000];
		Arrays.fill(mixBuffer, (short)0);
		
		// instantiating a static list of voices
		voiceCount = primaryConfig.playerCount;
		voices = new VoicePlayer[voiceCount];
		for (int i = 0; i < voiceCount; i++) {
			voices[i] = new VoicePlayer();
		}
		
		
		// The output rate of every track, and the base that play and setPlaybackRate multiply by
		// the rate factor.
		sampleRate = secondaryConfig.value;
		// At least 0x4000 bytes. halfBuffer is that size in 16-bit samples: 0x4000 gives 8192.
		bufferSize = Math.max(0x4000, 
				AudioTrack.getMinBufferSize(
						sampleRate, 
						AudioFormat.CHANNEL_OUT_MONO, 
						AudioFormat.ENCODING_PCM_16BIT));
		halfBuffer = bufferSize / 2;
		StreamConfig config
				= new StreamConfig(AudioManager.STREAM_MUSIC,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						sampleRate,
						bufferSize);
		
		// One track per voice.
		pool = new TrackPool(this, voiceCount, config, mixBuffer);
		// Unregistered again in releaseAll.
		FatApp.audio.register(pool);
		
		// creating sound name and buffer lists
		soundBuffers = new short[primaryConfig.bufferCount][];
		// bufferCount bounds how many sounds can be loaded at once; load signals a full table by
		// returning this length.
		soundNames = new String[primaryConfig.bufferCount];
	}

	/*-------------------- Pool Interface --------------------*/

	@Override
	public void releaseAll() {
		// The voices are released under the same lock that onActivate and onDeactivate take, so
		// they never walk the array while it is being dropped; voiceCount 0 then turns their loops
		// into no-ops.
		synchronized (lock) {
			for (int i = 0; i < voiceCount; i++) {
				if (voices[i] != null) {
					voices[i].release();
				}
			}
			voiceCount = 0;
			voices = null;
		}
		FatApp.audio.release();
		FatApp.audio.unregister(pool);		
		mixBuffer = null;
		soundBuffers = null;
	}

	@Override
	public int load(SoundDataProxy sound) {
		
		int result;
		// Returns the slot index as the sound id. With bufferCount 4 and every slot full it
		// returns 4, which play and unload treat as out of range.
		findSlot: {
			for (int i = 0; i < soundBuffers.length; i++) {
				if (soundBuffers[i] == null) {					
					int trackLength = 0x2000;
					// Each sound is converted to a mono buffer of 0x2000 samples.
					soundBuffers[i] = sound.createBufferMono(
							trackLength,
							trackLength);
					soundNames[i] = sound.mName;
					result =  i;
					break findSlot;
				}
			}

			// no free slot
			result = soundBuffers.length;
		}
		return result;
	}

	@Override
	public void flush(int soundId) {
		// nothing to flush
	}

	@Override
	public void unload(int soundId) {
		// Out-of-range ids, including the full-table id from load, and slots that are already
		// empty are ignored, so unloading twice does nothing the second time.
		if ((soundId < 0) || (soundId >= soundBuffers.length)) {
			return;
		}
		if (soundBuffers[soundId] == null) {
			return;
		}
		// The name stays in place; load overwrites it when the slot is reused.
		soundBuffers[soundId] = null;
	}

	@Override
	public int play(int soundId, float volume, float rate, boolean loop) {
		// A voice is claimed before the sound id is checked, so every failure path below has to
		// give it back.
		int freeVoice = findFreeVoice();
		// An id from a load that found no free slot is out of range and plays nothing.
		check: if (freeVoice >= 0 && soundId < soundBuffers.length) {
			short[] soundBuffer = soundBuffers[soundId];			
			String soundName = soundNames[soundId];
	
			if (soundBuffer == null) {
				break check;
			}
	
			// For example, 22050 × rate 1.5 gives 33075. The result is clamped to the range 1 to
			// maxRate.
			int speed = sampleRate;
			speed = (int) (speed * rate);
			speed = Math.max(1, Math.min(maxRate, speed));
			
			voices[freeVoice].play(soundBuffer, soundName, 
					pool, volume, speed, loop);
			return freeVoice + 1;
		} 
		// sound not loaded: give the claimed voice back
		if (freeVoice >= 0) {
			// findFreeVoice set this voice to state 1. Resetting it to 0 frees it again.
			voices[freeVoice].state = 0;
		}
		// 0 covers a busy pool, an unknown id and an unloaded slot alike.
		return 0;
	}

	@Override
	public void stop(int playId) {
		// playId is the voice index + 1, so 0 is not valid here.
		voices[playId - 1].stop();
	}

	@Override
	public void pause(int playId) {
		voices[playId - 1].pause();
	}

	@Override
	public void resume(int playId) {
		voices[playId - 1].resume();
	}

	@Override
	public boolean hasStopped(int playId) {
		// True once the voice is back in state 0, the state findFreeVoice looks for.
		return voices[playId - 1].state == 0;
	}

	@Override
	public void setVolume(int streamId, float volume) {
		voices[streamId - 1].setVolume(volume);
	}

	@Override
	public void setPlaybackRate(int streamId, float rate) {
		// Same clamping as play: rate 0.5 at 44100 gives 22050, and rate 0 gives 0, which is
		// raised to 1.
		int speed = sampleRate;
		speed = (int) (speed * rate);
		speed = Math.max(1, Math.min(maxRate, speed));
		voices[streamId - 1].setRate(speed);
	}

	@Override
	public void setLooping(int streamId, boolean loop) {
		voices[streamId - 1].setLooping(loop);
	}

	@Override
	public void onActivate(PlaybackItem child) {
		// Starts every remaining voice on the activated pool; after releaseAll voiceCount is 0 and
		// nothing happens.
		synchronized (lock) {
			for (int i = 0; i < voiceCount; i++) {
				if (voices[i] != null) {
					// child is the TrackPool registered in the constructor.
					voices[i].start((TrackPool)child);
				}
			}
		}
	}

	@Override
	public void onDeactivate(PlaybackItem child) {
		// Takes the same lock as onActivate and releaseAll, so the three never interleave over the
		// voices.
		synchronized (lock) {
			for (int i = 0; i < voiceCount; i++) {
				if (voices[i] != null) {
					// halt stops playing voices but keeps them assigned.
					voices[i].halt();
				}
			}
		}
	}
}
