/*
 * Reads the first two ints of a native config array into an IntPair; the array needs at least two
 * elements.
 */
package com.welletec.android.library.audiostub;

public class MusicConfig
{
	public static class IntPair
	{
		final public int first;
		final public int second;

		IntPair(int[] options)
		{
			first = options[0];
			second = options[1];
		}
	}

	final public IntPair options;

	public MusicConfig(int[] nativeConfig)
	{
		options = new IntPair(nativeConfig);
	}
}
