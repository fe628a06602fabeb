package standin;

import com.welletec.android.library.audiostub.SoundDataProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for the decoded sound data: a mono buffer of the asked length, all silence. */
@Implements(SoundDataProxy.class)
public class ShadowSoundDataProxy {

    @Implementation
    protected short[] createBufferMono(int monoChannel, int frames) {
        Engine.record("createBufferMono", monoChannel, frames);
        return new short[frames];
    }
}
