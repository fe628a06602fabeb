/*
 * Replaces the pool's methods under Robolectric and records each call; ids and positions are kept
 * per shadowed pool, and unload or release leave a stored position in place.
 */
package standin;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;
import com.welletec.android.library.opensl.OpenSLMusicPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Engine stand-in for the native OpenSL music pool: music ids count up from 1; a seek sets the position. */
@Implements(OpenSLMusicPool.class)
public class ShadowOpenSLMusicPool {
    private int nextMusic = 1;
    private final Map<Integer, Integer> positions = new HashMap<Integer, Integer>();

    @Implementation
    protected void nativeInit(int frames, int sampleRate, Object manager, boolean forceDecode) {
        Engine.record("musicInit", frames, sampleRate, manager, forceDecode);
    }

    @Implementation
    protected void nativeRelease() {
        Engine.record("musicRelease");
    }

    @Implementation
    protected void prepareQueueInterface(Object target) {
        Engine.record("musicQueueInterface", target);
    }

    @Implementation
    protected int load(MusicDataProxy proxy) {
        Engine.record("musicLoad", proxy);
        return nextMusic++;
    }

    @Implementation
    protected void unload(int musicId) {
        Engine.record("musicUnload", musicId);
    }

    @Implementation
    protected void release(int musicId) {
        Engine.record("musicReleaseId", musicId);
    }

    @Implementation
    protected int prepare(int musicId, MusicPool.CompletionCallback callback) {
        Engine.record("musicPrepare", musicId, callback);
        return musicId;
    }

    @Implementation
    protected void resume(int musicId) {
        Engine.record("musicResume", musicId);
    }

    @Implementation
    protected void pause(int musicId) {
        Engine.record("musicPause", musicId);
    }

    @Implementation
    protected void setVolume(int musicId, float level) {
        Engine.record("musicVolume", musicId, level);
    }

    @Implementation
    protected void setLooping(int musicId, boolean enabled) {
        Engine.record("musicLooping", musicId, enabled);
    }

    @Implementation
    protected void seekTo(int musicId, int posMillis) {
        Engine.record("musicSeek", musicId, posMillis);
        positions.put(musicId, posMillis);
    }

    @Implementation
    protected int getCurrentPosition(int musicId) {
        // Gives the last seek position, or 0 before any seek; playback never advances it.
        Integer pos = positions.get(musicId);
        return pos == null ? 0 : pos;
    }
}
