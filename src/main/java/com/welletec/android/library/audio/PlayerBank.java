/*
 * Keeps count PlayerSlot entries in monitor.targets, each owning one MediaPlayer and an atomic
 * state. checkAlive creates the player and sets state 32. acquire moves the first idle slot from
 * 32 to 48 and hands its player out, and releasePlayer moves it from 48 to 64 and resets it
 * through 65 back to 32. tryUnload releases the player and sets state 0. The compare-and-set steps
 * keep two callers from taking or returning the same slot at once.
 */
package com.welletec.android.library.audio;

import android.media.MediaPlayer;

import com.welletec.android.library.audiostub.ManagedPlayback;
import com.welletec.android.library.audiostub.PlaybackListener;
import com.welletec.android.library.audiostub.RetentionTarget;

/**
 * Defines a set of media players
 */
public class PlayerBank extends ManagedPlayback {

    // Slot states: 0 released, 32 idle, 48 in use, 64 returned, 65 resetting
    public MediaPlayer acquire() {
        MediaPlayer player = null;

        for (RetentionTarget target : this.monitor.targets) {
            PlayerSlot slot = (PlayerSlot) target;
            // Returns null when no slot is idle, for example when all are in use or unloaded.
            if (slot.state.compareAndSet(32, 48)) {
                player = slot.player;
                break;
            }
        }

        return player;
    }

    public void releasePlayer(MediaPlayer player) {
        for (RetentionTarget target : this.monitor.targets) {
            PlayerSlot slot = (PlayerSlot) target;
            if (slot.player == player) {
                // A failed swap leaves the state alone and skips the reset; the assert fires only
                // when assertions are enabled.
                boolean reset = slot.state.compareAndSet(48, 64);
                assert (reset); // The slot should have been in use.
                if (reset) {
                    slot.resetPlayer();
                }
            }
        }
    }

    public PlayerBank(PlaybackListener listener, int count) {
        super(listener, count);

        // Allocate players
        for (int i = 0; i < count; ++i) {
            this.monitor.targets[i] = new PlayerSlot();
        }
    }

    private class PlayerSlot extends RetentionTarget implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
        public MediaPlayer player;

        public PlayerSlot() {
        }

        public void resetPlayer() {
            // The borrower replaced these listeners with its own, so they are pointed back at the
            // slot before reuse.
            this.player.setOnPreparedListener(this);
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);

            if (this.player.isPlaying()) {
                this.player.stop();
            }

            // State 65 during reset keeps acquire, which only takes 32, from handing out a player
            // mid-reset.
            this.state.set(65);
            this.player.reset();
            this.state.set(32);
        }

        @Override
        public boolean checkAlive() {
            this.player = new MediaPlayer();
            this.player.setOnPreparedListener(this);
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);

            this.state.set(32);

            return true;
        }

        @Override
        public boolean tryUnload() {
            this.player.release();
            this.player = null;

            this.state.set(0);

            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    }
}
