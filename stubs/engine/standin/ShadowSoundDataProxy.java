package standin;

import com.welletec.android.library.audiostub.SoundDataProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Engine stand-in for the decoded sound data: a mono buffer of the sound's frames between silent
 * margins of the two asked lengths (the layout FallbackSoundPool's ring buffer reads), all silence.
 */
@Implements(SoundDataProxy.class)
public class ShadowSoundDataProxy {
    @RealObject
    private SoundDataProxy sound;

    @Implementation
    protected short[] createBufferMono(int monoChannel, int frames) {
        Engine.record("createBufferMono", monoChannel, frames);
        return new short[monoChannel + sound.mNumFrames + frames];
    }
}
