/*
 * A worker thread started by the constructor streams the response into a file named after the
 * URL's hash. Every listener call goes through post, which runs it on the main looper only if
 * cancel has not happened by then. The cancelled flag is the only state shared by the caller, the
 * worker and the main thread.
 */
package com.tencent.mtt.external.reader;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an online music file into the reader temp folder as soon as it is made, telling its
 * listener, on the main thread, the progress, the saved file or the failure (-1 for a network
 * error, else the HTTP status). After cancel the listener hears nothing more and a partial file is
 * removed.
 */
public class MusicDownloader {
    /** Told how an online music download goes. */
    public interface MusicDownloadListener {
        void onPlayProgress(int progress, int totalSize);

        void onDownloadSuccess(String filePath);

        void onDownloadFailed(int error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MusicDownloadListener listener;
    /**
     * Volatile so the worker loop and main-thread callbacks see cancel() without locking.
     */
    private volatile boolean cancelled;

    public MusicDownloader(final String url, MusicDownloadListener listener) {
        this.listener = listener;
        new Thread("music-download") {
            @Override
            public void run() {
                download(url);
            }
        }.start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void download(String url) {
        // The same URL always maps to the same file, so a repeat download overwrites it. A null
        // url hashes as "null", and new URL then throws, reported as -1.
        File target = new File(BrowserFileHelper.getReaderTempPathSafe(), "music_" + Integer.toHexString(String.valueOf(url).hashCode()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(status);
                return;
            }
            // The length is -1 when the server does not send it, and is passed on unchanged as
            // totalSize.
            final int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16384];
                int done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = done;
                    // The running total is copied, since done keeps changing; with full reads it
                    // goes 16384, 32768 and so on.
                    post(() -> listener.onPlayProgress(progress, total));
                }
            }
            // Checked after the streams are closed, so the file is closed before it is deleted.
            if (cancelled) {
                target.delete();
                return;
            }
            final String path = target.getAbsolutePath();
            post(() -> listener.onDownloadSuccess(path));
        } catch (IOException | RuntimeException e) {
            target.delete();
            fail(-1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final int error) {
        post(() -> listener.onDownloadFailed(error));
    }

    private void post(Runnable r) {
        // The check runs when the task runs, not when it is posted, so callbacks queued before
        // cancel are dropped too.
        main.post(() -> {
            if (!cancelled) {
                r.run();
            }
        });
    }
}
