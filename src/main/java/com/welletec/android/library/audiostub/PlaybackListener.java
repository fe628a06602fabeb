/*
 * Notified when a controller's item turns active or inactive.
 */
package com.welletec.android.library.audiostub;

public interface PlaybackListener
{
	void onActivate(PlaybackItem item);

	void onDeactivate(PlaybackItem item);
}
