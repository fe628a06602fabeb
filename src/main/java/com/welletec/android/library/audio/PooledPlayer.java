/*
 * Holds one track's playback settings across periods with and without a real MediaPlayer:
 * descriptor, position, volume, looping and play request. When the wrapper is attached and loaded,
 * preparePlayer borrows a player from the PlayerBank, prepares it synchronously, seeks to the
 * saved position, and starts it if play was requested. detach saves the position and returns the
 * player, and attach prepares a new one, so playback carries on from where it stopped. The
 * object's own monitor guards these state changes and lock guards the player field; a method
 * holding both takes the object first, then lock.
 */
package com.welletec.android.library.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.welletec.android.library.audiostub.MusicPool;

import java.io.IOException;

/**
 * Plays one music track on a MediaPlayer borrowed from a PlayerBank.
 */
public class PooledPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    void log(String message) {
    }

    /**
     * With no idle player the whole track is released back to state 0. Exceptions from
     * setDataSource, prepare or seekTo are printed and do not propagate, so start still runs if
     * requested.
     */
    private void preparePlayer(PlayerBank owner) {
        MediaPlayer player = owner.acquire();

        if (player == null) {
            log("Failed to obtain a media player from the pool.");
            release();
        } else {
            synchronized (lock) {
                this.player = player;
                this.player.setOnPreparedListener(this);
                this.player.setOnCompletionListener(this);
                this.player.setOnErrorListener(this);

                try {
                    this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    this.player.prepare();
                    // Restores a position saved by suspend, or one set through seekTo while no
                    // player was held.
                    if (position > 0) {
                        this.player.seekTo(position);
                    }
                } catch (java.lang.IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (playRequested) {
                start();
            }
        }
    }

    PlayerBank owner;
    int slot;

    /**
     * Last known position in milliseconds, kept while no player is held.
     */
    volatile int position;
    // 0: unused, 1: bound to a slot, 2: loaded
    volatile int state = 0;
    volatile boolean attached;
    volatile boolean prepared;
    volatile boolean playRequested;
    volatile boolean looping;
    volatile float volume = 1.0f;

    boolean enabled = true;
    AssetFileDescriptor descriptor;
    MediaPlayer player;
    MusicPool.CompletionCallback completionListener;

    Object lock = new Object();

    /**
     * slot is the 1-based handle number later passed to the completion callback; state is set
     * before the monitor is taken.
     */
    void bind(PlayerBank owner, int slot) {
        state = 1;
        synchronized (this) {
            this.owner = owner;
            this.slot = slot;
        }
    }

    public void setVolume(final float value) {
        // Ignored until the wrapper is bound. The value is stored even when no player is held, and
        // start applies it.
        if (state < 1) return;

        volume = value;

        synchronized (this.lock) {
            if (this.player != null) {
                this.player.setVolume(this.volume, this.volume);
            }
        }
    }

    public void setLooping(boolean shouldLoop) {
        if (state < 1) return;

        looping = shouldLoop;
        synchronized (this.lock) {
            if (this.player != null) {
                this.player.setLooping(this.looping);
            }
        }
    }

    public void load(AssetFileDescriptor descriptor, String filename, PlayerBank owner, MusicPool.CompletionCallback listener) {
        synchronized (this) {
            this.descriptor = descriptor;

            // Each load starts at volume 0 and not looping, and start applies these stored values,
            // so the track stays silent until setVolume is called.
            setVolume(0.0f);
            setLooping(false);

            completionListener = listener;
            prepared = false;
            position = 0;
            playRequested = false;
            // State 2 must be set before preparePlayer, because pause, resume, attach and detach
            // act on the player only in that state.
            state = 2;

            if (this.attached) {
                preparePlayer(owner);
            }
        }
    }

    public void pause() {
        synchronized (this) {
            // Only a change of request is acted on, so repeated pause or resume calls do nothing.
            // While detached only the flag changes, and preparePlayer starts playback on attach.
            if (playRequested) {
                playRequested = false;
                if (this.attached && this.state == 2) {
                    pausePlayer();
                }
            }
        }
    }

    public void resume() {
        synchronized (this) {
            if (!playRequested) {
                playRequested = true;
                if (this.attached && this.state == 2) {
                    start();
                }
            }
        }
    }

    // Player lost.
    void detach() {
        synchronized (this) {
            this.attached = false;

            if (this.state == 2) {
                suspend();
            }

            notifyAll();
        }
    }

    // Player retained.
    void attach(PlayerBank owner) {
        synchronized (this) {
            this.attached = true;

            if (this.state == 2) {
                preparePlayer(owner);
            }
        }
    }

    void start() {
        synchronized (this.lock) {
            this.player.setVolume(this.volume, this.volume);
            this.player.setLooping(this.looping);

            this.player.start();
        }
    }

    void pausePlayer() {
        synchronized (this.lock) {
            this.player.pause();
        }
    }

    public void seekTo(int msecPosition) {
        if (state >= 1) {
            // Stored even while detached, so the next preparePlayer seeks there.
            this.position = msecPosition;
            synchronized (this.lock) {
                if (this.attached && this.player != null) {
                    this.player.seekTo(msecPosition);
                }
            }
        }
    }

    public int getCurrentPosition() {
        if (state >= 1) {
            synchronized (this.lock) {
                if (this.attached && this.player != null) {
                    // The cached position refreshes only while a player is held; otherwise the
                    // last saved value is returned.
                    this.position = this.player.getCurrentPosition();
                }
            }
            return this.position;
        }

        return 0;
    }


    void suspend() {
        synchronized (this.lock) {
            // The player is muted before it goes back to the bank, and its position is saved for
            // the next attach.
            this.player.setVolume(0.0f, 0.0f);
            this.position = player.getCurrentPosition();

            returnPlayer();
        }
    }

    public void release() {
        synchronized (this) {
            // Does nothing when the wrapper is already unused; setting state to 0 makes it
            // available to findFreePlayer again.
            if (state != 0) {
                this.slot = 0;
                this.descriptor = null;
                this.completionListener = null;

                synchronized (this.lock) {
                    if (this.player != null) {
                        returnPlayer();
                    }
                }

                state = 0;
            }
        }
    }

    private void returnPlayer() {
        this.owner.releasePlayer(this.player);
        this.player = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        synchronized (this) {
            synchronized (this.lock) {
                // The identity check ignores callbacks from a player this wrapper no longer holds.
                if (mediaPlayer == player) {
                    log("Player prepared");

                    this.prepared = true;
                    notifyAll(); // Release any playback waiting on prepared.
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (this) {
            if (this.state == 2) {
                synchronized (this.lock) {
                    if (mediaPlayer == player) {
                        log("Playback completed");

                        MusicPool.CompletionCallback callback = this.completionListener;
                        if (callback != null) {
                            // The callback gets the slot number; with no callback, the track
                            // releases itself.
                            callback.onComplete(this.slot);
                        } else {
                            release();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        synchronized (this.lock) {
            if (mediaPlayer == player) {
                log("Error");
            }
        }

        // Returning false makes MediaPlayer go on to call onCompletion.
        return false;
    }
}
