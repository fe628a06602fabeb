package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

import com.welletec.fatapptrunk.AppContextHolder;

import java.util.ArrayList;

public class RunLevelManager {

	/* The thread on which all run level management will be done */
	private static Thread thread;
	
	/* The handler for message exchange */
	private static Handler handler;
	
	/* Lock for cross thread exchange and signalling */
	private static Object lock = new Object();
	
	/* Actions taken on thread start-up */
	private static Runnable startAction;
	private static ArrayList<Runnable> pendingStart = new ArrayList<Runnable>();
	
	/* Actions taken on reaching the running state */
	private static Runnable upTask;
	private static ArrayList<Runnable> pendingRunning = new ArrayList<Runnable>();
	
	/* Action taken on leaving the running state */
	private static Runnable downTask;

	/* Whether a pass over the requests is already posted */
	private static boolean posted;
	
	/* requestedLevel and posted are guarded by lock */
	private static int requestedLevel = -1;
	/**
	 * -1 means not started, 0 means started and 1 means running. The value changes only on the
	 * manager thread.
	 */
	static int runLevel = -1;
	
	public static void start(final Runnable startAction, Runnable upTask, Runnable downTask) {
		
		if (RunLevelManager.thread == null) {
			RunLevelManager.upTask = upTask;
			RunLevelManager.downTask = downTask;
			thread = new Thread(new Runnable() {
				public void run() {
					threadMain(startAction);
				}
			} );
			thread.start();
			
			/* Wait for the thread to get up */
			synchronized (lock) {
				// start() blocks until the handler exists, so later posts never see a null
				// handler. An interrupt is printed and the wait resumes.
				while (handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void requestLevel(int level) {
		boolean post = false;
		synchronized (lock) {
			// Repeating the current request does nothing. At most one pass is posted, and it reads
			// the latest requested level.
			if (requestedLevel != level) {
				requestedLevel = level;
				if (!posted) {
					post = true;
				}
				posted = true;
			}
		}
		if (post) {
			handler.post(new Runnable() {
				public void run() {
					processRequests();
				}
			});
		}
	}
	
	public static void postAfterStart(final Runnable action) {
		handler.post(new Runnable() {
			public void run() {
				// This test runs on the manager thread, so it is ordered with applyRunLevel.
				// Actions posted earlier are held and flushed when the level is reached.
				if (runLevel > -1) {
					AppContextHolder.mainHandler.post(action);
				} else {
					pendingStart.add(action);
				}	
			}
		});
	}
	
	public static void postAfterRunning(final Runnable action) {
		handler.post(new Runnable() {
			public void run() {
				if (runLevel > 0) {
					AppContextHolder.mainHandler.post(action);
				} else {
					pendingRunning.add(action);
				}	
			}
		});
	}
	
	private static void threadMain(final Runnable startAction) {
		/* Record any action on thread startup */
		RunLevelManager.startAction = startAction;
		
		/* Prepare the message loop. */
		Looper.prepare();
		
		/* Create the handler. */
		synchronized (lock) {
			handler = new Handler();
			lock.notifyAll();
		}
		
		/* Run the message loop */
		Looper.loop();
	}
	
	/**
	 * Each call moves one step only: -1→0, 0→1 or 1→0. Example: a request for 1 from -1 takes two
	 * loop passes. A request that moves nothing, such as 0 to -1, throws.
	 */
	private static void applyRunLevel(int targetLevel) {
		int previous = RunLevelManager.runLevel;
		switch (previous) {
			case -1: 
				if (targetLevel > RunLevelManager.runLevel) {
					startAction.run();
					startAction = null;
					RunLevelManager.runLevel = 0;
				    for (Runnable action : pendingStart) {
						AppContextHolder.mainHandler.post(action);
					}
					// Nothing is added after this, because runLevel never returns to -1.
					pendingStart = null;
				}
				break;
			case 0: 
				if (targetLevel > RunLevelManager.runLevel) {
					upTask.run();
					RunLevelManager.runLevel = 1;
					for (Runnable action : pendingRunning) {
						AppContextHolder.mainHandler.post(action);
					}
					// Each held action runs once; a later return to running finds none.
					pendingRunning.clear();
				}
				break;
			case 1: 
				if (targetLevel < RunLevelManager.runLevel) {
					downTask.run();
					RunLevelManager.runLevel = 0;
				}
				break;
			default: 
				throw new RuntimeException("gCurrentRunLevel invalid");
		}
		/* A request that changes nothing is an error */
		if (previous == RunLevelManager.runLevel) {
			throw new RuntimeException("run-level request invalid");
		}
	}
	
	private static void processRequests() {
		int level;
		for (;;) {
			synchronized (lock) {
				level = requestedLevel;
				// posted is cleared before applying, so a request arriving meanwhile posts a fresh
				// pass.
				posted = false;
			}
			if (level != runLevel) {
				applyRunLevel(level);
			} else {
				break;
			}
		}
	}

}
