/*
 * Checks the failure paths of FatAppDownload through the recorded engine calls. An HTTP error
 * status and a refused connection each produce one downloadFailed carrying the task id. A cancel
 * reports failure at once and reports nothing more when the worker ends, and an unparseable URL
 * yields task id 0. Engine.clear runs before each test so counts from earlier tests do not leak
 * in.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class FatAppDownloadErrorsTest {
    private final FatAppDownload dl = FatAppDownload.getInstance();

    @Before
    public void clear() {
        Engine.clear();
    }

    private static void idleMain() {
        // Results are posted to the main looper, so it must be idled before the recorded calls are
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void httpAndIoErrorsFailTheDownload() throws Exception {
        LocalHttp http = new LocalHttp(404, new byte[] {1});
        // The latch is released up front so the server answers the 404 without waiting.
        http.release.countDown();
        int id = dl.startDownload(http.url(), null, null, null, null);
        LocalHttp.awaitWorker(id);
        // Stopping the server makes the second request's connection fail.
        http.server.stop(0);
        int refused = dl.startDownload(http.url(), null, null, null, null);
        LocalHttp.awaitWorker(refused);
        idleMain();
        assertEquals(2, Engine.count("downloadFailed"));
        assertEquals(id, Engine.calls("downloadFailed").get(0).arg(0));
        assertEquals(refused, Engine.last("downloadFailed").arg(0));
        assertEquals(0, Engine.count("downloadCompleted"));
    }

    @Test
    public void cancelFailsAtOnceAndReportsNothingAfter() throws Exception {
        LocalHttp http = new LocalHttp(200, new byte[] {1});
        try {
            int id = dl.startDownload(http.url(), null, null, null, null);
            Thread worker = LocalHttp.worker(id);
            dl.cancelDownload(id);
            idleMain();
            assertEquals(id, Engine.last("downloadFailed").arg(0));
            // The server is held back until after the cancel, then released so the worker can
            // finish; its late result must not reach the engine.
            http.release.countDown();
            worker.join(5000);
            idleMain();
            assertEquals(1, Engine.count("downloadFailed"));
            assertEquals(0, Engine.count("downloadCompleted"));
        } finally {
            http.server.stop(0);
        }
    }

    @Test
    public void aMalformedUrlGivesNoTask() {
        assertEquals(0, dl.startDownload("no url", null, null, null, null));
    }
}
