/*
 * Checks a successful download against LocalHttp. The body reaches the engine's downloadCompleted
 * only after the host's loop runs. It arrives as an array of 1024-byte chunks with a parallel
 * array of how many bytes of each chunk are used. A second request shows that the cookie, method,
 * content type and UTF-8 body passed to startDownload are all sent, along with a user agent
 * starting with Game/.
 */
package com.welletec.fatappframework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppDownloadTest {

    @Test
    public void engineGetsWholeBodiesIn1024ByteChunksOnTheMainThread() throws Exception {
        Host host = Host.start();
        // 2500 bytes do not fill whole 1024-byte chunks, so the sizes array must carry a short
        // count, for example 452 after two full chunks. The i % 251 pattern makes any misordered
        // or repeated chunk fail the final compare.
        byte[] body = new byte[2500];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        LocalHttp http = new LocalHttp(200, body);
        http.release.countDown();
        try {
            FatAppDownload dl = FatAppDownload.getInstance();
            int id = dl.startDownload(http.url(), null, null, null, null);
            LocalHttp.awaitWorker(id);
            // The worker has finished, yet nothing has reached the engine, because delivery waits
            // for the main thread.
            assertEquals(0, Engine.count("downloadCompleted"));
            host.run(20);
            Engine.Call done = Engine.last("downloadCompleted");
            assertEquals(id, done.arg(0));
            int[] sizes = (int[]) done.arg(1);
            byte[][] chunks = (byte[][]) done.arg(2);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < sizes.length; i++) {
                assertEquals(1024, chunks[i].length);
                all.write(chunks[i], 0, sizes[i]);
            }
            assertArrayEquals(body, all.toByteArray());
            assertEquals("GET", http.request.getRequestMethod());

            // The second argument goes out as the Cookie header, and the fifth is sent as the
            // request body encoded in UTF-8.
            id = dl.startDownload(http.url(), "a=1", "POST", "text/plain", "h\u00e9");
            LocalHttp.awaitWorker(id);
            host.run(20);
            assertEquals(id, Engine.last("downloadCompleted").arg(0));
            assertEquals("POST", http.request.getRequestMethod());
            assertEquals("a=1", http.request.getRequestHeaders().getFirst("Cookie"));
            assertEquals("text/plain", http.request.getRequestHeaders().getFirst("Content-Type"));
            assertTrue(http.request.getRequestHeaders().getFirst("User-Agent").startsWith("Game/"));
            assertArrayEquals("h\u00e9".getBytes(UTF_8), http.received);
        } finally {
            http.server.stop(0);
        }
    }
}
