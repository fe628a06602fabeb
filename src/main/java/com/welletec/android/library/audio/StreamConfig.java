/*
 * Groups five values fixed at creation. FallbackSoundPool fills them with the music stream, mono
 * 16-bit PCM, its own sample rate and its buffer size.
 */
package com.welletec.android.library.audio;

/**
 * The AudioTrack construction parameters that a TrackPool uses for each of its tracks.
 */
public class StreamConfig {

	final int streamType;
	final int channelConfig;
	final int encoding;
	final int sampleRate;
	final int bufferSize;

	public StreamConfig(int streamType, int channelConfig, int encoding, int sampleRate, int bufferSize) {
		this.streamType = streamType;
		this.channelConfig = channelConfig;
		this.encoding = encoding;
		this.sampleRate = sampleRate;
		this.bufferSize = bufferSize;
	}
}
