/*
 * Static hub that owns the app's shared objects (task scheduler, state flags, audio engine, cache
 * directory, resource access, billing manager) and exposes @Keep entry points for cache files,
 * music class choice, audio focus, proxy, language, permission and sharing. initialise acts only
 * while mainThread is null: it builds the TaskScheduler, fills three RunnableBatch chains through
 * GoogleServicesManager, runs the startup chain, and queues startNativeCode on the post-startup
 * chain handed to RunLevelManager. handshakeWithNative and RunLevelManager's start callback meet
 * through initState under initLock, moving it from 1 to 2. TaskScheduler merges repeated frame,
 * idle, audio-flush and settings requests into single posts on AppContextHolder.mainHandler.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.opensl.BufferingMusicQueuePlayer;
import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.AppEventHandler;
import com.welletec.fatappframework.FatAppDialogs;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.GoogleServicesManager;
import com.welletec.fatappframework.MotionInput;
import com.welletec.fatappframework.ResourceAccess;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FatApp {

    /**
     * Read in startNativeCode from FatAppProcess and passed to bindNativeCode as its
     * googleProjectId argument.
     */
    static String processKey;

    static boolean started;

    /**
     * Written on the main handler thread by the runnable that requestAudioFocus posts, just before
     * audioFocus.refocus() runs.
     */
    static boolean audioFocused;

    private FatApp() {
    }

    public static FatApp instance = new FatApp();

    /**
     * Null until initialise runs, and initialise uses that null check to act only once;
     * requestAudioFocus and startNativeCode need it set.
     */
    public static TaskScheduler mainThread;
    /**
     * Both this and audio are created in startNativeCode, so they stay null until the post-startup
     * chain has run.
     */
    public static StateFlags state;

    public static AudioEngine audio;
    public static AudioFocusHelper audioFocus = new AudioFocusHelper();
    public static File cacheDir;

    public static ResourceAccess resourceAccess;

    /**
     * Passed unchanged to bindNativeCode; nothing in this class changes it from 0.
     */
    static int mode=0;
    /**
     * Walks the running process list and returns true at the first name with the fixed prefix; a
     * missing ActivityManager or a null list both give false.
     */
    static boolean isBulldogRunning(Context cx) {
        ActivityManager am = (ActivityManager)cx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> plist = am.getRunningAppProcesses();
            if (plist != null) {
                for (int i=0; i<plist.size() ; i++) {
                    ActivityManager.RunningAppProcessInfo pinfo = plist.get(i);
                    if (pinfo.processName.startsWith("idv.aqua.bulldog")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * pendingTasks are one-shot and lock-free; syncTasks stay registered and run on every call.
     * frameTasks and idleTasks have no lock and are read by the updaters on
     * AppContextHolder.mainHandler's thread.
     */
    public static final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
    private static final ArrayList<Runnable> syncTasks = new ArrayList<Runnable>();
    private static final ArrayList<Runnable> frameTasks = new ArrayList<Runnable>();
    private static final ArrayList<Runnable> idleTasks = new ArrayList<Runnable>();
    /**
     * poll keeps going until the queue is empty, so a task queued while draining runs in the same
     * call. Sync tasks run under the same lock addSyncTask takes, and a sync task must not add
     * another sync task while running, because changing the ArrayList during the for-each loop
     * throws ConcurrentModificationException.
     */
    public static void runPendingTasks() {
        Runnable step;
        while ((step = pendingTasks.poll()) != null) {
            step.run();
        }
        synchronized(syncTasks)
        {
            for(Runnable syncTask : syncTasks)
            {
                syncTask.run();
            }
        }
    }

    @Keep
    public static boolean HaveCacheFile(String filename) {
        // A directory with this name gives false, just as a missing entry does.
        File ff = new File(cacheDir, filename);
        return ff.exists() && ff.isFile();
    }

    @Keep
    public static void WriteCacheFile(String filename, byte[] data) {
        File ff = new File(cacheDir, filename);
        if (ff.exists() && !ff.isFile()) return; // Panic! It's a directory!
        if (ff.exists() && !ff.canWrite()) return; // Panic! It's read-only!
        try {
            // FileOutputStream without append truncates, so the file ends up holding exactly data;
            // an IOException is only printed, so the caller sees no failure.
            FileOutputStream ds = new FileOutputStream(ff);
            try {
                ds.write(data);
            } finally {
                ds.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Keep
    public static byte[] ReadCacheFile(String filename) {
        // Returns null when the entry is missing, is not a regular file, cannot be read, or any
        // IOException occurs. The buffer is sized from the length at this moment; if the file
        // shrinks before reading, readFully throws EOFException and the result is null.
        File ff = new File(cacheDir, filename);
        if (ff.exists() && ff.isFile() && ff.canRead()) {
            try {
                FileInputStream is = new FileInputStream(ff);
                try {
                    byte[] data = new byte[(int)ff.length()];
                    // A single read may return less than the whole file.
                    new DataInputStream(is).readFully(data);

                    return data;
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Keep
    public static void RemoveCacheFile(String filename) {
        File ff = new File(cacheDir, filename);
        if (ff.exists()) {
            // The boolean result of delete is ignored, and File.delete removes a directory only
            // when it is empty.
            ff.delete();
        }
    }

    @Keep
	public static void SetMultiTouchEnabled(boolean enabled) {
    	FatAppProcess.getInstance().displayState.setEnabled(enabled);
	}

    @Keep
    public static Object getMusicInterfaceClass() {
        return MusicInterface.class;
    }

    @Keep
    public static Object getMusicPlayerClass() {
        return MusicPlayer.class;
    }

    /**
     * The buffering player is chosen only when AudioEngine.useBufferingMusicQueue is on and the API
     * level is 14 or higher. The Class object itself is returned.
     */
    @Keep
    public static Object getMusicQueuePlayerClass() {
        if (AudioEngine.useBufferingMusicQueue && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return BufferingMusicQueuePlayer.class;
        } else {
            return MusicQueuePlayer.class;
        }
    }

    @Keep
    public static Object getSoundInterfaceClass() {
        return SoundInterface.class;
    }

    @Keep
    private static void requestAudioFocus(final boolean focused) {
        final Runnable cb = new Runnable() {
            public void run() {
                audioFocused = focused;
                audioFocus.refocus();
            }
        };
        mainThread.postToMainThread(cb);
    }
    
    @Keep
    private static Object[] getHTTPProxy() {
        // Returns {host, port}, with either slot possibly null. On API 11 and up, a missing or
        // non-numeric http.proxyPort makes Integer.valueOf throw NumberFormatException, leaving
        // the port null: "8080" gives 8080, while "" or null gives null.
        Object[] result = new Object[] {null, null};
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            result[0] = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            try {
                result[1] = Integer.valueOf(proxyPort);
            } catch(NumberFormatException ex) {
                //Ignore.
            }
        } else {
            Context cx = AppContextHolder.context;
            result[0] = android.net.Proxy.getHost(cx);
            result[1] = android.net.Proxy.getPort(cx);
        }
        return result;
    }
    
    @Keep
    public static String getCurrentLanguage() {
        // Starts from the locale's toString form, such as "zh_CN" or "pt_BR". Any other locale
        // string is returned unchanged, for example "en_US".
        String languageCode = AppContextHolder.context.getResources().getConfiguration().locale.toString(); 
        
        String languageOut = languageCode;
        
        if(languageCode.startsWith("zh")) {
            // The "zh" prefix is dropped and the rest is examined. A script tag wins over the
            // region: "zh_CN" gives zh-Hans, "zh_TW" or bare "zh" (empty remainder) gives zh-Hant.
            languageCode = languageCode.substring(2);
            if(languageCode.contains("Hans")) {
                languageOut = "zh-Hans";
            }
            else if(languageCode.contains("Hant")) {
                languageOut = "zh-Hant";
            }
            else {
                if(languageCode.contains("CN") || languageCode.contains("SG")) {
                    languageOut = "zh-Hans";
                }
                else {
                    languageOut = "zh-Hant";
                }
            }
        }
        else if(languageCode.startsWith("pt")) {
            // "pt_PT" gives pt-PT; every other Portuguese variant, for example "pt_BR", collapses
            // to plain pt.
            languageCode = languageCode.substring(2);
            if(languageCode.contains("PT")) {
                languageOut = "pt-PT";
            }
            else {
                languageOut = "pt";
            }
        }
        return languageOut;
    }
    
    /**
     * 0 means idle, 1 means handshakeWithNative is waiting, and 2 means the start callback has
     * released it. The stop callback sets it back to 0.
     */
    static int initState = 0;
    static final Object initLock = new Object();

    /**
     * A false return makes startNativeCode throw RuntimeException.
     */
    static private native boolean bindNativeCode(int mode,
            int sdkVersion,
            String systemModel,
            String googleProjectId,
            String googleAdId,
            String androidAppId,
            Object jniBridge,
            Object facebookBridge,
            Object androidBillingBridge);

    /**
     * Collects steps and runs them in the order they were added. It has no locking, and running it
     * does not empty the list.
     */
    private static class RunnableBatch implements AppEventHandler.RunnableSink, Runnable {
        public List<Runnable> tasks = new ArrayList<Runnable>();
        @Override
        public void add(Runnable step) {
            this.tasks.add(step);
        }

        @Override
        public void run() {
            for(Runnable step : tasks) {
                step.run();
            }
        }
    }

    /**
     * Needs mainThread already set for addSyncTask, which holds because initialise creates it
     * before queuing this. cacheDir, state, audio and the billing manager are all set before
     * bindNativeCode receives them. The audio engine is started before binding.
     */
    protected static void startNativeCode(final Activity activity) {


        FatApp.cacheDir = activity.getCacheDir();

        state = new StateFlags();
        audio = new AudioEngine();

        FacebookManager fb = FacebookManager.getInstance();
        FatAppProcess fap = FatAppProcess.getInstance();
        processKey = fap.getString(16553);
        String googleAdId = fap.getString(20010);
        String androidKey = fap.getString(4122);
        // Assigned before addSyncTask and getBridge read it.
        nativeConfig = new BillingManager(androidKey);
        // Billing callbacks keep coming, so they are drained on every rendered frame.
        mainThread.addSyncTask(nativeConfig.pumpTask);

        new ConnectivityReceiver(activity).register();

        audio.start();

        // processKey fills the googleProjectId slot, androidKey fills androidAppId, and
        // resourceAccess is passed as jniBridge.
        if (!bindNativeCode(
                mode,
                Build.VERSION.SDK_INT,
                Build.MODEL,
                processKey,
                googleAdId,
                androidKey,
                resourceAccess,
                fb,
                nativeConfig.getBridge())) throw new RuntimeException("Failed to bind native code");
    }

    public static void initialise(Runnable onRunning, Runnable onReady)  {
        if (mainThread == null) {

            // Trivial instantiations

            final Activity activity = AppContextHolder.activity;

            mainThread = new TaskScheduler();
            resourceAccess = new ResourceAccess(AppContextHolder.context);

            // Create a few batchers that will cover the bases we need

            final RunnableBatch startupChain = new RunnableBatch();
            final RunnableBatch postStartupChain = new RunnableBatch();
            final RunnableBatch pipeLater = new RunnableBatch();

            // Route touch input and review responses to native code

            pipeLater.add(new Runnable() {
                @Override
                public void run() {

                    FatAppProcess fap = FatAppProcess.getInstance();
                    fap.displayState.listener = new MotionInput.Listener() {
                        @Override
                        public void onAcceleration(float ax, float ay, float az) {
                        }

                        @Override
                        public void onBatchStart() {
                        }

                        @Override
                        public void onPointer(double time, int pointer_id, int kind, float x, float y, float p, float s) {
                            Gateway.inputTouchEvent(time, pointer_id, kind, x, y, p, s);
                        }

                        @Override
                        public void onPendingEvent(int event_id) {
                            Gateway.inputResponseToAskForReview(event_id);
                        }
                    };
                }
            });

            // The handler gets the three batches as RunnableSinks, so steps can be added to each
            // phase before it runs.
            GoogleServicesManager.instance.initialize(new AppEventHandler(startupChain, postStartupChain, pipeLater));

            startupChain.run(); // everything which has been attached to this chain, now executes

            // Added after initialize returns, so native startup runs after every step already
            // added to this chain.
            postStartupChain.add(new Runnable() {
                @Override
                public void run() {
                    startNativeCode(activity);
                }
            });

            // The start callback waits in a loop, which also covers spurious wakeups, until the
            // native side sets 1. It then sets 2 and notifies the thread blocked in
            // handshakeWithNative. An interrupt is only printed and the wait resumes.
            RunLevelManager.start(postStartupChain, new Runnable() {
                @Override
                public void run() {

                    synchronized(initLock) {
                        while (initState != 1) {
                            try {
                                initLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        initState = 2;
                        initLock.notify();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {

                    // Resetting to 0 first means the next start callback waits for a fresh
                    // handshake instead of seeing a stale 1.
                    synchronized(initLock) {
                        initState=0;
                    }

                    Gateway.nativeActivityDestroy();
                }
            });

            // The input listener is installed only after RunLevelManager has started.
            RunLevelManager.postAfterStart(pipeLater);
        }
    }
    /**
     * Blocks the calling thread until the start callback moves the state from 1 to 2. If that
     * callback is already waiting, notify wakes it; if it has not started yet, it finds 1 as soon
     * as it does.
     */
    public static void handshakeWithNative() {
        synchronized (initLock) {
            initState = 1;
            initLock.notify();
            while (initState != 2) {
                try {
                    initLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Set in startNativeCode; its pumpTask runs with the sync tasks and its bridge goes to
     * bindNativeCode.
     */
    public static BillingManager nativeConfig;

    /**
     * Plain fields with no volatile or locking, all starting false; a fresh instance is made in
     * startNativeCode.
     */
    public static class StateFlags {
        public boolean isActive = false;
        public boolean isReady = false;
        public boolean isInBackground = false;
        public boolean frameRendered = false;
        public boolean audioErrorPending = false;
        public boolean quiet = false;
        public boolean reset = false;
    }

    public static class TaskScheduler {

        /**
         * Several posts made before the main thread gets to the task enqueue it only once. run
         * clears the flag before execute, so a post made while execute is running schedules one
         * more run instead of being lost. For example, three requestFrameUpdate calls in a row
         * give one update.
         */
        private static abstract class CoalescedTask implements Runnable {
            private AtomicBoolean scheduled = new AtomicBoolean();

            @Override
            public void run() {
                scheduled.set(false);
                execute();
            }

            public void post() {

                // Thread safe, coalesces use and updates to this function into one message post

                if (scheduled.compareAndSet(false,true)) {
                    AppContextHolder.mainHandler.post(this);
                }
            }

            public abstract void execute();
        }

        /**
         * The native update runs first and the Java frame tasks after it. frameTasks is iterated
         * without a lock, so it must only be changed on the main handler thread and not from
         * inside a task.
         */
        private final CoalescedTask frameUpdater = new CoalescedTask() {
            @Override
            public void execute() {

                Gateway.mainThreadUpdate();

                for(Runnable task : frameTasks) {
                    task.run();
                }
            }
        };

        private final CoalescedTask idleUpdater = new CoalescedTask() {
            @Override
            public void execute() {
                for(Runnable task : idleTasks) {
                    task.run();
                }
            }
        };

        /**
         * Many audio commands queued between main-thread turns lead to a single flushCommands
         * call.
         */
        private final CoalescedTask commandFlusher = new CoalescedTask() {
            @Override
            public void execute() {
                audio.flushCommands();
            }
        };

        private final CoalescedTask settingsSyncer = new CoalescedTask() {
            @Override
            public void execute() {
                audio.syncSettings();
            }
        };

        public void requestFrameUpdate() { frameUpdater.post(); }
        public void requestIdleUpdate() { idleUpdater.post(); }
        public void requestCommandFlush() { commandFlusher.post(); }
        public void requestSettingsSync() { settingsSyncer.post(); }
        /**
         * Not coalesced: every call adds its own message.
         */
        public void postToMainThread(Runnable what) {
            AppContextHolder.mainHandler.post(what);
        }

        /**
         * Takes the same lock that runPendingTasks holds while it iterates.
         */
        public void addSyncTask(Runnable what) {
            synchronized(syncTasks)
            {
                syncTasks.add(what);
            }
        }

        /**
         * Unlike addSyncTask, these four methods take no lock and are meant for the main handler
         * thread.
         */
        public void addFrameTask(Runnable task) { frameTasks.add(task); }
        public void removeFrameTask(Runnable task) { frameTasks.remove(task); }
        public void addIdleTask(Runnable task) { idleTasks.add(task); }
        public void removeIdleTask(Runnable task) { idleTasks.remove(task); }
    }

    @Keep
    public static int checkGalleryPermission() {
        // Maps granted to 1, denied to 0, and any other value to -1.
        int val = ContextCompat.checkSelfPermission(AppContextHolder.context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (val == PackageManager.PERMISSION_GRANTED)
        {
            return 1;
        }
        else if (val == PackageManager.PERMISSION_DENIED)
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }

    /**
     * pixels are packed ARGB ints in rows, width times height of them. They are written as a PNG
     * to images/screenshot_image.png in the cache, replacing any earlier one. If pixels is null or
     * the directory cannot be made, the content is shared without an image.
     */
    @Keep
    public static void showShareSheet(int[] pixels, final int width, final int height,
                                      String text, String link) {

        try {

            boolean hasImage = false;

            File imgDir = new File(AppContextHolder.activity.getCacheDir(), "images");
            File imgPng = new File(imgDir, "screenshot_image.png");

            if (pixels != null && (imgDir.exists() || imgDir.mkdirs())) {
                Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                FileOutputStream fs = new FileOutputStream(imgPng);

                boolean sucessfullyCompressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, fs);
                // The stream is closed before the result is checked, so a failed compress leaves
                // no partly written file behind.
                fs.close();

                if (sucessfullyCompressed) {
                    hasImage = true;
                } else {
                    imgPng.delete();
                    throw new RuntimeException("Bitmap.Compress failed");
                }
            }

             // Text and link are joined with one space, so "Score 10" plus "L" gives "Score 10 L".
             // A link alone is used as the text, and with neither the text is null.
             if (text != null) {
                if (link != null) {
                    text = text + " " + link;
                }
            } else if (link != null) {
                text = link;
            } else {
                text = null;
            }

            FatAppDialogs.shareContent(text, null, hasImage ? imgPng : null);

        } catch (Exception e) {
            // Runtime exceptions, including the compress failure above, pass through unchanged;
            // checked ones such as IOException are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }
}
