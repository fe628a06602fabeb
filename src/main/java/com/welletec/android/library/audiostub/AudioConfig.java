package com.welletec.android.library.audiostub;

public class AudioConfig
{
	public static class PrimaryConfig
	{
		final public int playerCount;
		final public int bufferCount;
		final public int channels;

		/**
		 * nativeConfig needs at least four ints: playerCount, bufferCount, channels, then the
		 * secondary value at index 3.
		 */
		PrimaryConfig(int[] options)
		{
			playerCount = options[0];
			bufferCount = options[1];
			channels = options[2];
		}
	}

	public static class SecondaryConfig
	{
		final public int value;

		SecondaryConfig(int[] options)
		{
			value = options[3];
		}
	}

	final public PrimaryConfig primary;
	final public SecondaryConfig secondary;

	public AudioConfig(int[] nativeConfig)
	{
		primary = new PrimaryConfig(nativeConfig);
		secondary = new SecondaryConfig(nativeConfig);
	}
}
