/*
 * Runs Runnables on the handler's thread for the attached MainActivity, and drops any that were
 * queued before the activity was cleared or replaced. postToActivity stamps each message with the
 * current generation in arg1. setActivity and clearActivity bump that generation, so handleMessage
 * only runs messages whose stamp still matches.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ActivityHandler extends Handler {

	private MainActivity activity = null;
	private int generation = 0;
	
	public synchronized MainActivity getActivity() {
		return activity;
	}
	public synchronized void setActivity(MainActivity m) {
		if (activity == null) {
			activity = m;
			generation++;
		} else {
			// The existing activity is kept and the generation is left unchanged, so its queued
			// messages still run.
			Log.e("Fatapps","Attempt to create a second concurrent Activity.");
		}
	}
	public synchronized void clearActivity() {
		activity = null;	
		// Messages posted for the cleared activity are dropped too.
		generation++;
	}
	public synchronized void postToActivity(Runnable action) {
		if(activity != null) {
			this.sendMessage(this.obtainMessage(0,generation,0,action));
		}
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == generation) {
			((Runnable)msg.obj).run();
		} else {
			Log.w("Fatapps","Activity recipient of message has been destroyed.");
		}
	}
}
