/*
 * Under Robolectric this replaces MusicPlayer's completion method, so its real body never runs and
 * the call is only recorded.
 */
package standin;

import com.welletec.android.library.MusicPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for MusicPlayer's completion callback. */
@Implements(MusicPlayer.class)
public class ShadowMusicPlayer {

    @Implementation
    protected void onPlaybackComplete(long withData) {
        Engine.record("onPlaybackComplete", withData);
    }
}
