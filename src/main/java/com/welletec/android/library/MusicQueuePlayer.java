/*
 * Plays a list of files in order through the shared MusicPool, holding the playing handle and one
 * prepared handle for the next track. prepare loads every file, makes the start track current and
 * prepares the one after it. When the current track completes, the listener promotes the prepared
 * handle and prepares the next. With 3 files from index 0, track 0 plays without looping while 1
 * waits; after 2 is promoted, nothing comes after it, so it keeps looping.
 */
package com.welletec.android.library;

import android.support.annotation.Keep;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicQueuePlayer {

    protected float volume;
    protected int[] handles;
    protected int currentHandle;
    protected int nextHandle;
    private TrackCompletionListener listener;
    /**
     * reset creates a new listener, which raises this number, so completions from handles of an
     * earlier prepare are ignored.
     */
    private int generation;
    private final MusicPool engine;

    /**
     * After an advance this points at the track in nextHandle, not the one playing.
     */
    int currentIndex;
    int lastIndex;

    /**
     * 0 means reset, 1 playing and 2 paused.
     */
    int playState;

    private void reset() {

        listener = new TrackCompletionListener();

        if (currentHandle > 0) {
            engine.release(currentHandle);
        }
        if (nextHandle > 0) {
            engine.release(nextHandle);
        }
        // Every loaded source is unloaded, not only the two open handles.
        if (handles != null) {
            for (int handle : handles) {
                engine.unload(handle);
            }
        }

        this.handles = null;
        this.playState = 0;
        this.currentHandle = 0;
        this.nextHandle = 0;
    }

    @Keep
    public void release() {
        reset();
    }

    class TrackCompletionListener implements MusicPool.CompletionCallback {
        int generation;

        TrackCompletionListener() {
            generation = ++MusicQueuePlayer.this.generation;
        }

        @Override
        public void onComplete(int track) {
            // The track must also match currentHandle; a completion for the handle still waiting
            // as next changes nothing.
            if (generation == MusicQueuePlayer.this.generation && track == currentHandle) {

                engine.release(track);

                promoteNextHandle();
                if (advanceIndex()) {
                    prepareCurrent();
                    engine.setLooping(currentHandle, false);
                }
            }
        }
    }

    /**
     * A promoted track loops until a following track has been prepared; it resumes at once only if
     * the queue is playing.
     */
    protected void promoteNextHandle() {
        currentHandle = nextHandle;
        nextHandle = 0;

        if (currentHandle != 0) {
            engine.setVolume(currentHandle, volume);
            engine.setLooping(currentHandle, true);
            if (playState == 1) {
                engine.resume(currentHandle);
            }
        }
    }

    protected boolean advanceIndex() {
        // Stops at lastIndex: with 3 files, index 2 cannot advance, so the last track keeps
        // looping.
        if (currentIndex + 1 <= lastIndex) {
            ++currentIndex;
            return true;
        } else {
            return false;
        }
    }

    protected void prepareCurrent() {

        nextHandle = engine.prepare(handles[currentIndex], listener);
    }

    @Keep
    public MusicQueuePlayer() {
        engine = MusicInterface.engine;
    }

    @Keep
    public synchronized void prepare(String[] files, float vol, int startIndex) {

        reset();

        this.volume = vol;
        lastIndex = -1;
        currentIndex = -1;

        if (files.length > 0) {

            lastIndex = files.length - 1;

            currentIndex = startIndex;

            // A start index outside the list is clamped to the last file: with 3 files, 5 or -1
            // both become 2.
            if (currentIndex > lastIndex || currentIndex < 0) {
                currentIndex = lastIndex;
            }

            handles = new int[files.length];

            for (int i = 0; i < files.length; ++i) {
                handles[i] = engine.load(new MusicDataProxy(files[i]));
            }

            // The start track is prepared into nextHandle first and then promoted, following the
            // same path a completion takes.
            prepareCurrent();

            promoteNextHandle();

            if (advanceIndex()) {
                prepareCurrent();
                engine.setLooping(currentHandle, false);
            }
        }
    }

    @Keep
    public void setStageCap(int value){
    }

    @Keep
    public void selectStage(int value){
    }

    @Keep
	public synchronized void play(){
        // Resumes only the current handle; the prepared next track stays idle until it is
        // promoted.
        if(playState != 1)
        {
            engine.resume(currentHandle);
            playState = 1;
        }
	}

    @Keep
	public synchronized void pause(){
        if(playState != 2)
        {
            engine.pause(currentHandle);
            playState = 2;
        }
	}

    @Keep
    public synchronized void setVolume(float vol){
        volume = vol;
        // Only the current handle changes now; the next one gets this volume when
        // promoteNextHandle runs.
        engine.setVolume(currentHandle, volume);
    }
}
