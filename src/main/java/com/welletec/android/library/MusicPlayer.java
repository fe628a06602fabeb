/*
 * Plays a single track through the shared MusicPool. The constructor loads the file into a source
 * id and prepares a playback handle. play, pause, stop, seek, volume and loop act on that handle
 * under lock, while PlaybackState keeps the values so they can be applied to a freshly prepared
 * handle. Completion callbacks carry a generation number, so only the newest listener resets the
 * state and calls onPlaybackComplete with callbackId.
 */
package com.welletec.android.library;

import android.support.annotation.Keep;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicPlayer {

    private final long callbackId;
    private int handle;
    /**
     * Increased by each new CompletionListener, so only the latest listener's completion counts.
     * For example, the constructor's listener gets 1 and a play after stop makes one with 2; a
     * late completion from listener 1 does nothing.
     */
    private int playbackGeneration;
    private Object lock;

    class PlaybackState {
        int playStatus;
        private float volume;
        private boolean looping;
        int position;

        PlaybackState() {
            // play, stop and pause use playStatus 0 for stopped, 1 for playing and 2 for paused;
            // position is in milliseconds.
            playStatus = 0;
            volume = 1;
            looping = false;
            position = 0;
        }
    }

    class CompletionListener implements MusicPool.CompletionCallback {
        int generation;

        CompletionListener() {
            generation = ++playbackGeneration;
        }

        @Override
        public void onComplete(int track) {
            // The track must also be the current handle, so a callback for a handle already
            // replaced is ignored.
            if (generation == playbackGeneration && track==handle) {
                handle = 0;
                playState.playStatus = 0;
                playState.position = 0;
                // After the handle is released, the native completion hook receives the userData
                // given to the constructor.
                engine.release(track);
                onPlaybackComplete(callbackId);
            }
        }
    }

    /**
     * prepared becomes 1 only when the handle is above zero. A negative sourceId skips allocation.
     * A fresh handle starts silent in the pool, so the player's volume is applied to it.
     */
    protected void prepareHandle() {

        // Allocate a playback handle

        if (sourceId >= 0) {
            handle = engine.prepare(sourceId, new CompletionListener());
            if (handle > 0) {
                prepared = 1;
                engine.setVolume(handle, playState.volume);
            }
        }
    }

    protected void releaseHandle() {

        // Sequence a cleanup if the handle is open or a source is loaded without one

        if (prepared != 0 || sourceId >= 0) {
            if (handle > 0) {
                engine.release(handle);
                handle = 0;
            }
            if (sourceId >= 0) {
                engine.unload(sourceId);
                sourceId = -1;
            }
            prepared = 0;
        }

        // Volume and looping go back to their defaults here, not only the position.
        playState = new PlaybackState();
    }

    private PlaybackState playState;
    private int sourceId;
    private final MusicPool engine;
    protected int prepared;

    @Keep
    public MusicPlayer(String file, long userData) {
        lock = new Object();
        playState = new PlaybackState();
        prepared = 0;
        sourceId = -1;

        callbackId = userData;
        engine = MusicInterface.engine;

        synchronized (lock) {
            sourceId = engine.load(new MusicDataProxy(file));
            prepareHandle();
        }
    }

    @Keep
    public void release() {
        synchronized (lock) {
            releaseHandle();
        }
    }

    @Keep
    public void setVolume(float amount) {
        synchronized (lock) {
            playState.volume = amount;
            if (handle > 0) {
                engine.setVolume(handle, playState.volume);
            }
        }
    }

    @Keep
    public void setLoops(boolean looping) {
        synchronized (lock) {
            playState.looping = looping;
            if (handle > 0) {
                engine.setLooping(handle, playState.looping);
            }
        }
    }

    @Keep
    public void play() {
        synchronized (lock) {
            // After stop or completion the handle is 0, so a new one is prepared carrying the
            // saved volume, looping and position. playStatus becomes 1 even when prepare returns
            // no handle.
            if (playState.playStatus != 1) {
                if (handle == 0) {
                    handle = engine.prepare(sourceId, new CompletionListener());
                    if (handle > 0) {
                        // A handle first got here is released by release too.
                        prepared = 1;
                        engine.setVolume(handle, playState.volume);
                        engine.setLooping(handle, playState.looping);
                        // A position set while stopped is where the fresh handle starts.
                        engine.seekTo(handle, playState.position);
                    }
                }
                if (handle > 0) {
                    engine.resume(handle);
                }
            }

            playState.playStatus = 1;
        }
    }

    @Keep
    public void stop() {
        synchronized (lock) {
            // The handle is released rather than paused, so the next play prepares a new one from
            // position 0.
            if (playState.playStatus != 0) {
                if (handle > 0) {
                    engine.release(handle);
                }
                handle = 0;
            }
            playState.playStatus = 0;
            playState.position = 0;
        }
    }

    @Keep
    public synchronized void pause() {
        synchronized (lock) {
            // The handle is kept, so the next play finds it non-zero and just resumes it.
            if (playState.playStatus == 1 && handle > 0) {
                engine.pause(handle);
            }
            playState.playStatus = 2;
        }
    }

    @Keep
    public void setTime(double seconds) {
        // Truncates to whole milliseconds: 1.2345 s becomes 1234.
        int position = (int)(seconds*1000);

        synchronized (lock) {
            playState.position = position;
            if (handle > 0) {
                engine.seekTo(handle, playState.position);
            }
        }
    }

    @Keep
    public double getTime() {
        synchronized (lock) {
            if (handle > 0) {
                // With a live handle the engine's position is cached; otherwise the last stored
                // value is used. The division is in float, so 1500 ms gives 1.5.
                playState.position = engine.getCurrentPosition(handle);
            }
            return playState.position/1000.0f;
        }
    }

    private native void onPlaybackComplete(long withData);
}
