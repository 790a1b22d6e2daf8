// Stand-in for ThinDownloadManager (com.thin.downloadmanager.ThinDownloadManager; the SDK is not
// available here). Working replacement: downloads each request's URI to its destination file on a
// pool of threads (higher priority first, then in order added), reports progress, completion and
// failure on the main thread; query/cancel/release as the app calls them.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    // query() answers with these status bits
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_NOT_FOUND = 64;

    // onDownloadFailed error codes (else the HTTP status code)
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<Integer, DownloadRequest>();
    private final ThreadPoolExecutor pool;

    public ThinDownloadManager(int threadPoolSize) {
        pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    public int add(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        request.id = id;
        request.status = STATUS_PENDING;
        requests.put(id, request);
        pool.execute(new Task(request, sequence.getAndIncrement()));
        return id;
    }

    public int cancel(int id) {
        DownloadRequest request = requests.get(id);
        if (request == null) {
            return -1;
        }
        request.cancelled = true;
        Thread worker = request.worker;
        if (worker != null) {
            worker.interrupt();
        }
        return id;
    }

    public int query(int id) {
        DownloadRequest request = requests.get(id);
        return request == null ? STATUS_NOT_FOUND : request.status;
    }

    public void release() {
        for (DownloadRequest request : requests.values()) {
            request.cancelled = true;
        }
        pool.shutdownNow();
    }

    private class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;
        final int order;

        Task(DownloadRequest request, int order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : order - other.order;
        }

        @Override
        public void run() {
            if (request.cancelled) {
                return;
            }
            request.worker = Thread.currentThread();
            request.status = STATUS_RUNNING;
            File file = new File(request.destination.getPath());
            try {
                download(file);
                if (request.cancelled) {
                    file.delete();
                    return;
                }
                request.status = STATUS_SUCCESSFUL;
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onDownloadComplete(request.id);
                    }
                });
            } catch (DownloadException e) {
                fail(file, e.code, e.getMessage());
            } catch (IOException e) {
                fail(file, ERROR_HTTP_DATA_ERROR, String.valueOf(e));
            } finally {
                request.worker = null;
            }
        }

        private void download(File file) throws IOException {
            URLConnection connection = new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    throw new DownloadException(code, "HTTP " + code);
                }
            }
            final long total = connection.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new DownloadException(ERROR_FILE_ERROR, "cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    throw new DownloadException(ERROR_FILE_ERROR, String.valueOf(e));
                }
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while (!request.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        final int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onProgress(request.id, total, progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }

        private void fail(File file, final int code, final String message) {
            file.delete();
            if (request.cancelled) {
                return;
            }
            request.status = STATUS_FAILED;
            post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadFailed(request.id, code, message);
                }
            });
        }

        private void post(final Runnable callback) {
            if (request.listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // a cancel that came in meanwhile silences the queued callbacks
                    if (!request.cancelled) {
                        callback.run();
                    }
                }
            });
        }
    }

    private static class DownloadException extends IOException {
        final int code;

        DownloadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
