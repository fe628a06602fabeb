/*
 * Only records the calls, keeping the arrays as passed rather than copying them; no engine
 * consumes the chunks.
 */
package standin;

import com.welletec.fatappframework.FatAppDownload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for FatAppDownload's natives: records the results handed to the engine. */
@Implements(FatAppDownload.class)
public class ShadowFatAppDownload {

    @Implementation
    protected static void downloadCompleted(int taskId, int[] readSizes, byte[][] chunks) {
        Engine.record("downloadCompleted", taskId, readSizes, chunks);
    }

    @Implementation
    protected static void downloadFailed(int taskId) {
        Engine.record("downloadFailed", taskId);
    }
}
