/*
 * Implements MusicPool with a fixed array of PooledPlayer wrappers and a table of open asset
 * descriptors. load opens a track's descriptor into the first empty table slot. prepare binds the
 * first unused wrapper to a stored descriptor and returns a 1-based handle, which the other handle
 * methods range-check before forwarding. The wrappers borrow real MediaPlayers from one PlayerBank
 * registered with FatApp.audio; as PlaybackListener, onActivate and onDeactivate attach or detach
 * every wrapper under lock. shutdown releases the wrappers, unregisters the bank and closes the
 * descriptors.
 */
package com.welletec.android.library.audio;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.MusicConfig;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;
import com.welletec.android.library.audiostub.PlaybackItem;
import com.welletec.android.library.audiostub.PlaybackListener;

/**
 * Defines a set of media players
 */
public class MediaPlayerPool implements MusicPool, PlaybackListener {
    void log(String message) {
        Log.i("PWPool", message);
    }

    final PlayerBank bank;
    /**
     * Handles run from 1 to count; shutdown zeroes it, so every handle method then rejects any
     * handle.
     */
    int count;

    PooledPlayer[] players;
    AssetFileDescriptor[] descriptors;
    String[] filenames;
    /**
     * Guards the players array between shutdown and the activate and deactivate callbacks.
     */
    final Object lock = new Object();

    @Override
    public String getName() {
        return "MediaPlayerPool";
    }

    /**
     * config.first sets how many players can be bound at once, config.second how many track
     * descriptors can be loaded.
     */
    public MediaPlayerPool(MusicConfig.IntPair config) {
        this.count = config.first;
        players = new PooledPlayer[count];

        for (int i = 0; i < this.count; ++i) {
            this.players[i] = new PooledPlayer();
        }

        this.bank = new PlayerBank(this, this.count);
        FatApp.audio.register(bank);

        this.descriptors = new AssetFileDescriptor[config.second];
        this.filenames = new String[config.second];
    }

    @Override
    public void shutdown() {
        synchronized (this.lock) {
            for (PooledPlayer player : this.players) {
                player.release();
            }

            this.players = null;
            this.count = 0;
        }

        FatApp.audio.unregister(bank);

        for (AssetFileDescriptor desc : this.descriptors) {
            if (desc != null) {
                MusicDataProxy.closeFd(desc);
            }
        }

        this.descriptors = null;
        this.filenames = null;
    }

    /**
     * Takes the first wrapper with state 0 and binds it with slot i + 1, the same number prepare
     * returns as its handle. Example: with index 0 busy and index 1 free, it binds index 1 as slot
     * 2 and returns 1. Returns -1 when all wrappers are bound.
     */
    int findFreePlayer() {
        int slot = -1;

        for (int i = 0; i < this.count; ++i) {
            if (players[i].state == 0) {
                players[i].bind(this.bank, i + 1);
                slot = i;
                break;
            }
        }

        if (slot < 0) {
            log("Failed to find unused player");
        }

        return slot;
    }

    @Override
    public int load(MusicDataProxy data) {
        // Starts at the table length, so a failed open and a full table both return
        // descriptors.length; in the full case the new descriptor is closed. Example: with all 4
        // slots used, the result is 4.
        int slot = this.descriptors.length;
        AssetFileDescriptor fd = data.openFd();

        if (fd != null) {
            for (slot = 0; slot < this.descriptors.length; ++slot) {
                if (this.descriptors[slot] == null) {
                    this.descriptors[slot] = fd;
                    this.filenames[slot] = data.mFilename;
                    break;
                }
            }

            if (slot == this.descriptors.length) {
                MusicDataProxy.closeFd(fd);
            }
        }

        return slot;
    }

    @Override
    public void unload(int slot) {
        // Out-of-range or empty slots are ignored; the filename stays and is overwritten by the
        // next load into that slot.
        if (slot >= 0 && slot < this.descriptors.length) {
            AssetFileDescriptor descriptor = this.descriptors[slot];
            if (descriptor != null) {
                MusicDataProxy.closeFd(descriptor);
                this.descriptors[slot] = null;
            }
        }
    }

    @Override
    public int prepare(int descriptor, CompletionCallback listener) {
        // Stays 0 for a bad descriptor index, no free wrapper, or an empty descriptor slot.
        // Example: wrapper index 2 gives handle 3.
        int handle = 0;

        if (descriptor >= 0 && descriptor < this.descriptors.length) {
            int slot = findFreePlayer();
            if (slot >= 0) {
                AssetFileDescriptor desc = this.descriptors[descriptor];
                if (desc != null) {
                    players[slot].load(desc, this.filenames[descriptor], this.bank, listener);
                    handle = slot + 1; // so zero can indicate failure
                } else {
                    // The player bound above goes back, since no handle names it.
                    players[slot].release();
                }
            }
        }

        return handle;
    }

    @Override
    public void pause(int handle) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].pause();
        }
    }

    @Override
    public void resume(int handle) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].resume();
        }
    }

    @Override
    public void release(int handle) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].release();
        }
    }

    @Override
    public void setVolume(int handle, float volume) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].setVolume(volume);
        }
    }

    @Override
    public void setLooping(int handle, boolean looping) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].setLooping(looping);
        }
    }

    @Override
    public void seekTo(int handle, int msecPosition) {
        if (handle > 0 && handle <= this.count) {
            players[handle - 1].seekTo(msecPosition);
        }
    }

    @Override
    public int getCurrentPosition(int handle) {
        if (handle <= 0 || handle > this.count) {
            return 0;
        }
        return players[handle - 1].getCurrentPosition();
    }

    @Override
    public void onActivate(final PlaybackItem item) {
        // The item is cast to PlayerBank. Each wrapper that already holds a loaded track borrows
        // and prepares a player at once.
        synchronized (this.lock) {
            for (int i = 0; i < this.count; ++i) {
                if (this.players[i] != null)
                    this.players[i].attach((PlayerBank) item);
            }
        }
    }

    @Override
    public void onDeactivate(final PlaybackItem item) {
        synchronized (this.lock) {
            for (int i = 0; i < this.count; ++i) {
                if (this.players[i] != null)
                    this.players[i].detach();
            }
        }
    }
}
