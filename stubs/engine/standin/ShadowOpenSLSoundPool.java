/*
 * Replaces the pool's methods under Robolectric and records every call except hasStopped; the
 * counters and the stopped set are kept per shadowed pool.
 */
package standin;

import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.opensl.OpenSLSoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

/**
 * Engine stand-in for the native OpenSL sound pool: sound ids and stream handles count up from 1,
 * and a stream has stopped once it was stopped.
 */
@Implements(OpenSLSoundPool.class)
public class ShadowOpenSLSoundPool {
    private int nextSound = 1;
    private int nextStream = 1;
    private final Set<Integer> stopped = new HashSet<Integer>();

    @Implementation
    protected void nativeInit(int playerCount, int bufferCount, int channels, int sharingMode) {
        Engine.record("soundInit", playerCount, bufferCount, channels, sharingMode);
    }

    @Implementation
    protected void nativeRelease() {
        Engine.record("soundRelease");
    }

    @Implementation
    protected int load(SoundDataProxy proxy) {
        Engine.record("soundLoad", proxy);
        return nextSound++;
    }

    @Implementation
    protected void unload(int soundId) {
        Engine.record("soundUnload", soundId);
    }

    @Implementation
    protected int play(int soundId, float volume, float rate, boolean loop) {
        Engine.record("soundPlay", soundId, volume, rate, loop);
        return nextStream++;
    }

    @Implementation
    protected boolean hasStopped(int soundHandle) {
        // True only after stop on that handle; a sound never ends on its own here.
        return stopped.contains(soundHandle);
    }

    @Implementation
    protected void stop(int soundHandle) {
        Engine.record("soundStop", soundHandle);
        stopped.add(soundHandle);
    }

    @Implementation
    protected void setPlaybackRate(int soundHandle, float rate) {
        Engine.record("soundRate", soundHandle, rate);
    }

    @Implementation
    protected void setLooping(int soundHandle, boolean loop) {
        Engine.record("soundLooping", soundHandle, loop);
    }

    @Implementation
    protected void setVolume(int soundHandle, float level) {
        Engine.record("soundVolume", soundHandle, level);
    }

    @Implementation
    protected void pause(int soundHandle) {
        Engine.record("soundPause", soundHandle);
    }

    @Implementation
    protected void resume(int soundHandle) {
        Engine.record("soundResume", soundHandle);
    }
}
