/*
 * Base for game-service managers. initialize hooks activity creation to
 * FatAppProcess.onProcessCreated and posts FatAppProcess initialization onto the event handler's
 * queue, so subclasses call super.initialize before their own setup.
 */
package com.welletec.fatappframework;

import android.os.Bundle;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.AppEventHandler;
import com.welletec.fatapptrunk.lifecycle.LifecycleAdapter;

public abstract class BaseGameLifecycle {

	/**
	 * These are static, so every subclass and instance shares them; nothing here changes them.
	 */
	public static boolean initialized = false;
	public static boolean resumed = false;
	public static boolean paused = false;

	public void initialize(AppEventHandler eventHandler) {

		AppContextHolder.lifecycle.addListener(new LifecycleAdapter() {
			@Override
			public void onCreate(Bundle savedInstanceState) {
				FatAppProcess.onProcessCreated();
			}
		});

		// Process initialization is queued on the event handler
		eventHandler.queue.post(new Runnable() {
			@Override
			public void run() {
				FatAppProcess.getInstance().initialize();
			}
		});
	}
}
