/*
 * Runs one download at a time: download() cancels the current task and queues a new DownloadTask
 * on CommonUtils' shared pool. The task streams the HTTP body into the app's external downloads
 * folder. Every report goes through post(), which hands it to a main-looper Handler and drops it
 * if that task's flag is raised or no listener is set. cancel() only raises the task's volatile
 * flag; the worker sees it between reads, stops and deletes the partial file. One listener field
 * serves whichever task is current.
 */
package com.quavifen.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file that a web page offers into the app's download folder on the shared pool.
 * Progress (0-100), completion and errors reach the listener on the main thread.
 */
public class DownloadHelper {
    /**
     * One helper per process; it holds the application context, so no activity is kept alive by
     * it.
     */
    private static DownloadHelper instance;

    private Context context;
    private DownloadHelperListener listener;
    private DownloadTask task;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns this for chaining. Reports read the field when they run, so a new listener also
     * receives the rest of a running task's reports.
     */
    public DownloadHelper setListener(DownloadHelperListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts a new download; one still running is cancelled first.
     */
    public void download(String url) {
        // The old task is flagged before the new one starts, so its later reports are dropped,
        // including those already queued.
        cancel();
        task = new DownloadTask(url);
        CommonUtils.getThreadPool().execute(task);
    }

    /**
     * Stops the running download, deletes its partial file and reports nothing more.
     */
    public void cancel() {
        if (task != null) {
            // Only the flag is set here; a read already in progress finishes before the worker
            // checks it.
            task.cancelled = true;
        }
    }

    private class DownloadTask implements Runnable {
        private final String url;
        /**
         * Volatile because it is written on the caller's thread and read on a pool thread.
         */
        private volatile boolean cancelled = false;

        DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            File file = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Any status but 200 ends the task before a file is made, e.g. 404 gives
                // "下载失败(404)".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    postError("下载失败(" + connection.getResponseCode() + ")");
                    return;
                }
                // The name comes from the URL, Content-Disposition and content type;
                // FileOutputStream overwrites a file of the same name.
                final String fileName = URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), connection.getContentType());
                final File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                directory.mkdirs();
                file = new File(directory, fileName);
                // getContentLength gives -1 when the server sends no length.
                long total = connection.getContentLength();
                long done = 0;
                int lastProgress = -1;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Without a length the progress is not known and only completion is reported.
                    if (total > 0 && (int) (done * 100 / total) != lastProgress) {
                        // For total 20000 with full 8192-byte reads, this posts 40, then 81, then
                        // 100 after the last 3616 bytes. The multiplication is done in long, and
                        // only a changed percentage is posted.
                        lastProgress = (int) (done * 100 / total);
                        postProgress(lastProgress);
                    }
                }
                out.close();
                in.close();
                // The flag can be raised after the last read as well; the file is deleted then
                // too, and completion is not reported.
                if (cancelled) {
                    file.delete();
                    return;
                }
                // This is the count of bytes written, not the header length.
                final BigInteger fileSize = BigInteger.valueOf(done);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The directory path ends with a separator, so fileName can be appended to
                        // it directly.
                        listener.onDownloadComplete(fileName, fileSize, directory.getAbsolutePath() + File.separator);
                    }
                });
            } catch (Exception e) {
                // The file is still null when the failure came before the output file was chosen,
                // e.g. while connecting.
                if (file != null) {
                    file.delete();
                }
                postError("下载失败");
            } finally {
                // Runs on every path, including the early return for a bad status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postProgress(final int progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadProgress(progress);
                }
            });
        }

        private void postError(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(message);
                }
            });
        }

        /**
         * Runs on the main thread unless this download was cancelled or no listener is set.
         */
        private void post(final Runnable report) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread at the moment the report runs, not when it was
                    // posted.
                    if (!cancelled && listener != null) {
                        report.run();
                    }
                }
            });
        }
    }

    public interface DownloadHelperListener {
        void onDownloadProgress(int progress);

        void onDownloadComplete(String fileName, BigInteger fileSize, String directory);

        void onDownloadError(String message);
    }
}
