/*
 * Replaces the queue's methods under Robolectric and records each call; load counts ids up from 1
 * per queue, and prepare returns the index it was given.
 */
package standin;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for the native music queue behind OpenSLMusicPool.QueueInterface. */
@Implements(className = "com.welletec.android.library.opensl.OpenSLMusicPool$QueueInterface")
public class ShadowMusicQueueInterface {
    private int nextMusic = 1;

    @Implementation
    protected int load(MusicDataProxy proxy) {
        Engine.record("queueLoad", proxy);
        return nextMusic++;
    }

    @Implementation
    protected void unload(int musicId) {
        Engine.record("queueUnload", musicId);
    }

    @Implementation
    protected void nativeRelease() {
        Engine.record("queueRelease");
    }

    @Implementation
    protected int prepare(int index, MusicStream.PositionSource callback) {
        Engine.record("queuePrepare", index, callback);
        return index;
    }

    @Implementation
    protected void pause() {
        Engine.record("queuePause");
    }

    @Implementation
    protected void play() {
        Engine.record("queuePlay");
    }

    @Implementation
    protected void setVolume(float level) {
        Engine.record("queueVolume", level);
    }
}
