/*
 * Builds the shared MusicPool from config data and the audio engine; players read it when they are
 * constructed, and release shuts it down and clears it.
 */
package com.welletec.android.library;

import android.support.annotation.Keep;

import com.welletec.android.library.audiostub.MusicConfig;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicInterface {

    @Keep
    MusicInterface(int[] data) {
        engine = FatApp.audio.createMusicPool(new MusicConfig(data));
    }

    @Keep
    void release() {
        if (engine != null) {
            engine.shutdown();
            engine = null;
        }

    }

    @Keep
    String getSchemeName() {
        return engine!=null ? engine.getName() : null;
    }

    /**
     * Static, so the most recent constructor sets the pool that every later player picks up, and
     * release clears it for all of them.
     */
    public static MusicPool engine;
}
