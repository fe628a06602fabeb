/*
 * Opens and closes asset file descriptors for music by file name through FatApp's asset access;
 * @Keep keeps it from being stripped or renamed.
 */
package com.welletec.android.library.audiostub;

import android.content.res.AssetFileDescriptor;
import android.support.annotation.Keep;

import com.welletec.android.library.FatApp;

import java.io.IOException;

@SuppressWarnings("unused")
@Keep
public class MusicDataProxy
{
	public String mFilename;
	public MusicDataProxy(String filename)
	{
		mFilename = filename;
	}

	public AssetFileDescriptor openFd()
	{
		AssetFileDescriptor fd = null;
		try
		{
			// On IOException the trace is printed and null is returned, so callers must check the
			// result.
			fd = FatApp.resourceAccess.assets.openFd(mFilename);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return fd;
	}

	public static void closeFd(AssetFileDescriptor afd)
	{
		try
		{
			afd.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
