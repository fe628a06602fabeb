package com.welletec.android.library;

import android.content.Context;
import android.media.AudioManager;

import com.welletec.fatapptrunk.AppContextHolder;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	protected boolean focusHeld=false;	// TRUE if we have focus
	
	private static AudioManager getAudioManager()
	{			
		return (AudioManager) AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	// Helper for when focus changes
    @Override
	public void onAudioFocusChange(int focusChange) 
	{
		// We're only interested in when we gain/lose focus 
		if(focusHeld)
		{
			// Changes arriving while focus is not held are ignored, including those after
			// abandonFocus.
			switch (focusChange) 
			{
				case AudioManager.AUDIOFOCUS_GAIN:
					// gained focus
					Gateway.inputMusicAllowed(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// lost focus , stop music and abandon focus
					Gateway.inputMusicAllowed(false);
				    // abandonFocus clears focusHeld, so a later gain is ignored until refocus
				    // requests focus again.
				    abandonFocus();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// lost focus for short period, stop music temporarily
					Gateway.inputMusicAllowed(false); 
					break;
			}
		}
	}

	public void requestFocus()
	{		
		int res=getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		// focusHeld is set only on a grant, so refocus retries after any other result.
		if(res==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)				
		{
			Gateway.inputMusicAllowed(true);
			focusHeld=true;
		}
		else if(res==AudioManager.AUDIOFOCUS_REQUEST_FAILED)
		{
			Gateway.inputMusicAllowed(false);
		}
	}
	public void abandonFocus()
	{
		if(focusHeld) {
			getAudioManager().abandonAudioFocus(this);
		}
		// This is cleared even when focus was not held, so repeated calls are harmless.
		focusHeld = false;
	}
	
	public void refocus()
	{		
		// If we're supposed to have audio focus, request it again
		
		if(FatApp.audioFocused && !focusHeld)
		{
			requestFocus();
		}
	}
}
