/*
 * Lets download tests hold a response open. Each request is recorded, and the handler then waits
 * on release before answering. worker and awaitWorker read the task's thread from FatAppDownload's
 * downloads map while holding the map's and the task's monitors, so tests can wait for a download
 * to end.
 */
package com.welletec.fatappframework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An HTTP server on 127.0.0.1 that answers every request with status and body, once released. */
final class LocalHttp {
    final HttpServer server;
    final CountDownLatch release = new CountDownLatch(1);
    volatile HttpExchange request;
    volatile byte[] received;

    LocalHttp(int status, byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, which url() then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            request = x;
            received = x.getRequestBody().readAllBytes();
            try {
                // The wait gives up after five seconds, so a server that is never released still
                // answers.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            x.sendResponseHeaders(status, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/d";
    }

    static Thread worker(int id) {
        FatAppDownload.DownloadTask task;
        synchronized (FatAppDownload.getInstance().downloads) {
            task = FatAppDownload.getInstance().downloads.get(id);
        }
        synchronized (task) {
            // A task with no worker yet yields an unstarted thread, whose join returns at once.
            return task.worker != null ? task.worker : new Thread();
        }
    }

    /** Waits for the task's worker, which has then handed its result to the main thread. */
    static void awaitWorker(int id) throws InterruptedException {
        worker(id).join(5000);
    }
}
