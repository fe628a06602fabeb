/*
 * Runs HTTP requests on one worker thread per task and hands each response to native code.
 * startDownload registers a DownloadTask in the shared handle map and returns its id. The worker
 * reads the whole body into 1024-byte buffers while holding the task's lock. finish then posts a
 * runnable to the main handler, which passes the sizes and buffers to downloadCompleted (or calls
 * downloadFailed) and removes the id from the map. cancelDownload interrupts the worker and
 * reports failure at once. finish and cancel both clear worker under the task's monitor, so only
 * the first of them reports. FatAppProcess must already hold its strings when this class loads,
 * because appName is read in a static initialiser.
 */
package com.welletec.fatappframework;

import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatappframework.store.HandleMap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * FatAppDownload. Streams downloads into chunks on a worker thread and hands them to native code on the main
 * thread.
 */
public class FatAppDownload {
    /**
     * Read once at class load. If FatAppProcess.initialize has not stored this string yet,
     * SparseArray returns null and the User-Agent starts with "null/".
     */
    private static final String appName = FatAppProcess.getInstance().getString(16553);
    private static final FatAppDownload instance = new FatAppDownload();
    /**
     * Touched only inside synchronized(downloads), because tasks are added on the caller's thread
     * and removed on the main thread.
     */
    protected final HandleMap<DownloadTask> downloads = new HandleMap<>();

    @Keep
    public static FatAppDownload getInstance() {
        return instance;
    }

    @Keep
    public int startDownload(String urlString, String cookie,
                             String method, String contentType, String httpBody) {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL creates no task and returns 0 to the caller.
            return 0;
        }
        DownloadTask task = new DownloadTask(url, cookie, method, contentType, httpBody);
        synchronized (downloads) {
            // The id is set before the worker starts, so the result runnable reports under the
            // right taskId.
            task.taskId = downloads.add(task);
        }
        task.start();
        // Returns at once; the outcome arrives later through downloadCompleted or downloadFailed.
        return task.taskId;
    }

    @Keep
    public void cancelDownload(int taskId) {
        DownloadTask task;
        synchronized (downloads) {
            task = downloads.get(taskId);
        }
        if (task != null) {
            // Ids that are unknown or already removed after a report are ignored.
            task.cancel();
        }
    }

    public class DownloadTask {
        /**
         * Guards readSizes and chunks between the worker and the main-thread copy. This is
         * separate from the task's own monitor, which guards worker.
         */
        private final Object lock = new Object();
        final URL url;
        final String cookie;
        final String httpMethod;
        final String contentType;
        final String body;
        int taskId;
        /**
         * Entry i gives how many bytes of chunks[i] are valid. Each buffer is 1024 bytes, but a
         * read may fill fewer.
         */
        final ArrayList<Integer> readSizes = new ArrayList<>();
        final ArrayList<byte[]> chunks = new ArrayList<>();
        /**
         * Non-null while a result is still owed; finish and cancel each report only if they find
         * it set.
         */
        Thread worker = null;

        DownloadTask(URL url, String cookie, String httpMethod, String contentType, String httpBody) {
            this.url = url;
            this.cookie = cookie;
            this.httpMethod = httpMethod;
            this.contentType = contentType;
            this.body = httpBody;
        }

        private void download() throws IOException {
            // User-Agent is the app name followed by the default agent
            String userAgent = System.getProperty("http.agent");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", appName + "/" + userAgent);
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            if (contentType != null) {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                urlConnection.setDoOutput(true);
                // Fixed-length mode needs the UTF-8 byte count, not the char count. For example,
                // "é" is 1 char but 2 bytes.
                urlConnection.setFixedLengthStreamingMode(body.getBytes("UTF8").length);
            }
            // When this is null, the connection keeps its default method.
            if (httpMethod != null) {
                urlConnection.setRequestMethod(httpMethod);
            }
            if (body != null) {
                // The body is written before getInputStream, which sends the request and waits for
                // the response.
                OutputStream os = urlConnection.getOutputStream();
                try {
                    os.write(body.getBytes("UTF8"));
                } finally {
                    os.close();
                }
            }

            // HttpURLConnection throws IOException here for error status codes, so such responses
            // end as a failure.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8192);

            try {
                // The whole read loop holds lock, so the main-thread copy cannot run while the
                // lists are still growing.
                synchronized (lock) {
                    for (; ; ) {
                        // A new buffer is made for each read because every buffer is kept. For
                        // example, a 2500-byte body could arrive as reads of 1024, 1024 and 452,
                        // depending on the stream.
                        final byte[] buffer = new byte[1024];
                        int len = in.read(buffer);
                        // read returns -1 only at end of stream.
                        if (len < 0) {
                            break;
                        }
                        readSizes.add(len);
                        chunks.add(buffer);
                    }
                }
            } finally {
                in.close();
            }
        }

        /**
         * Runs from the worker's finally block. If cancel already cleared worker, nothing more is
         * reported.
         */
        private synchronized void finish(boolean succeeded) {
            if (worker != null) {
                worker = null;
                notifyResult(succeeded);
            }
        }

        public synchronized void start() {
            // worker is set under the monitor before the thread starts, so finish, which needs the
            // same monitor, always sees it unless cancel has run.
            worker = new Thread(new Runnable() {
                boolean succeeded = false;

                @Override
                public void run() {
                    try {
                        download();
                        succeeded = true;
                    } catch (IOException ignored) {
                        // TODO: print this out
                    } catch (SecurityException ignored) {
                        // TODO: print this out
                    } finally {
                        // Runs after any exit from download. IOException, SecurityException and
                        // any other exception all leave succeeded false.
                        finish(succeeded);
                    }
                }
            });
            worker.start();
        }

        public synchronized void cancel() {
            if (worker != null) {
                // An interrupt does not always stop a blocked read. When the worker ends later,
                // finish finds worker null and stays silent.
                worker.interrupt();
                worker = null;
                notifyResult(false);
            }
        }

        /**
         * Every result is posted to the main handler, so the native callbacks always run on the
         * main thread.
         */
        private void notifyResult(final boolean succeeded) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (succeeded) {
                        synchronized (lock) {
                            int[] readSizesArray = new int[readSizes.size()];
                            byte[][] chunkArray = new byte[readSizes.size()][];
                            // An empty body passes two zero-length arrays.
                            if (chunkArray.length > 0) {
                                for (int it = 0; it < readSizesArray.length; ++it) {
                                    readSizesArray[it] = readSizes.get(it);
                                }
                                // The array already has the right size, so toArray fills it and
                                // returns it.
                                chunkArray = chunks.toArray(chunkArray);
                            }
                            downloadCompleted(taskId, readSizesArray, chunkArray);
                        }
                    } else {
                        downloadFailed(taskId);
                    }
                    // TODO: does this need to be on a different thread?
                    synchronized (downloads) {
                        // Runs after either report, so a later cancelDownload for this id finds
                        // nothing.
                        downloads.remove(taskId);
                    }
                }
            };
            AppContextHolder.mainHandler.post(r);
        }
    }

    private static native void downloadCompleted(int taskId, int[] readSizes, byte[][] chunks);

    private static native void downloadFailed(int taskId);
}
