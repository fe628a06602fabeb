/*
 * Holds a sound's name, stereo flag, frame count and rate plus two native long values, and asks
 * native code through createBufferMono for one channel's frames as shorts; @Keep keeps its members
 * from shrinking.
 */
package com.welletec.android.library.audiostub;

import android.support.annotation.Keep;

@SuppressWarnings("unused")
@Keep
public class SoundDataProxy
{
	public String mName;
	public boolean mStereo;
	public int mNumFrames;
	public int mRate;
	private long mNativeData;
	private long mNativeMethodMono;

	private SoundDataProxy(String name, boolean stereo, int numFrames, int rate, long data, long createBufferMonoNativeMethod)
	{
		mName = name;
		mStereo = stereo;
		mNumFrames = numFrames;
		mRate = rate;
		mNativeData = data;
		mNativeMethodMono = createBufferMonoNativeMethod;
	}

	public native short[] createBufferMono(int monoChannel, int frames);
}
