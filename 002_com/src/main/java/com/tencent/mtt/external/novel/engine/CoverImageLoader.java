/*
 * Loads book cover bitmaps for a book id and URL. It checks an in-memory LruCache first, then a
 * file in the app cache named by a hash of "bookId|url", and finally downloads over HTTP and
 * writes the bytes to that file. Loads run on a two-thread pool created on first use, with at most
 * one load per book id at a time. Every listener registered for that book id hears the result on
 * the main thread through deliver. The listeners, loads and tags maps are guarded by this object's
 * monitor. The tag stored when a load starts lets cancelLoad stop only the load that the same
 * caller started.
 */
package com.tencent.mtt.external.novel.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the shelf's book covers: from memory, else from the cover files kept in the app's cache,
 * else over HTTP (then saved there). Each book's listeners hear of its cover on the main thread;
 * a load is cancelled by the tag it was started with.
 */
public class CoverImageLoader {
    public interface CoverImageListener {
        void onCoverLoaded(String bookId, String url, Bitmap bitmap);
    }

    /**
     * Subfolder of the app's cache directory that holds one file per cover.
     */
    static final String DIR = "novel_covers";
    /**
     * Connect and read timeouts in milliseconds, 15 seconds each.
     */
    static final int TIMEOUT = 15000;

    /**
     * Capacity is 4 MiB (4,194,304 bytes), counted by each bitmap's byte count. For example, a
     * 200x300 ARGB_8888 cover takes 240,000 bytes, so 17 such covers fit before the least recently
     * used is evicted.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Keyed by book id alone, unlike the memory cache, so the listeners of one book share one list
     * whatever URL each asked for.
     */
    private final Map<String, ArrayList<CoverImageListener>> listeners = new HashMap<String, ArrayList<CoverImageListener>>();
    /**
     * A book id present here means a load for it is queued or running. New requests for that book
     * then only add their listener.
     */
    private final Map<String, Future<?>> loads = new HashMap<String, Future<?>>();
    /**
     * The tag of the request that started each running load, compared by identity in cancelLoad.
     */
    private final Map<String, Object> tags = new HashMap<String, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    /** Starts loading the cover at url for bookId, unless one is already on its way. */
    public void loadCover(final String bookId, final String url, CoverImageListener listener, Object tag) {
        // Empty ids or URLs are dropped silently, and the listener is never called.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(url)) {
            return;
        }
        // The memory key includes the URL. For example, book "42" with a new cover URL misses the
        // cache and loads again.
        final String key = bookId + "|" + url;
        Bitmap cached = memory.get(key);
        // A hit is delivered synchronously on the caller's thread, before loadCover returns.
        // Recycled bitmaps are treated as misses.
        if (cached != null && !cached.isRecycled()) {
            if (listener != null) {
                listener.onCoverLoaded(bookId, url, cached);
            }
            return;
        }
        synchronized (this) {
            if (listener != null) {
                ArrayList<CoverImageListener> list = listeners.get(bookId);
                if (list == null) {
                    list = new ArrayList<CoverImageListener>();
                    listeners.put(bookId, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
            // A second request for the same book, even with another URL, starts nothing. Its
            // listener will receive the bitmap of the URL that is already loading.
            if (loads.containsKey(bookId)) {
                return;
            }
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2);
            }
            // Only the starting request's tag is kept. Tags passed by later requests for the same
            // book cannot cancel this load.
            tags.put(bookId, tag);
            loads.put(bookId, executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = load(bookId, url);
                    if (bitmap != null) {
                        memory.put(key, bitmap);
                    }
                    // deliver is posted even when the bitmap is null, so listeners also hear of
                    // failed loads, with a null bitmap.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(bookId, url, bitmap);
                        }
                    });
                }
            }));
        }
    }

    /** Stops the load of bookId if it was started with this tag. */
    public synchronized void cancelLoad(String bookId, Object tag) {
        // Tags match by identity, so a load started with a null tag is cancelled by a null tag.
        // The book's listeners stay registered.
        if (bookId != null && tags.containsKey(bookId) && tags.get(bookId) == tag) {
            Future<?> load = loads.remove(bookId);
            tags.remove(bookId);
            if (load != null) {
                load.cancel(true);
            }
        }
    }

    public synchronized void removeListener(String bookId, CoverImageListener listener) {
        ArrayList<CoverImageListener> list = listeners.get(bookId);
        if (list != null) {
            list.remove(listener);
            // Dropping the last listener removes the book's entry, but any running load carries
            // on.
            if (list.isEmpty()) {
                listeners.remove(bookId);
            }
        }
    }

    /** Drops the covers held in memory; with cancelLoads also every load on its way. */
    public synchronized void clear(boolean clearMemory, boolean cancelLoads) {
        if (clearMemory) {
            memory.evictAll();
        }
        if (cancelLoads) {
            // Cancelling also clears every listener. Loads that still finish then reach no one,
            // because deliver finds no list.
            for (Future<?> load : loads.values()) {
                load.cancel(true);
            }
            loads.clear();
            tags.clear();
            listeners.clear();
        }
    }

    /** Deletes the cover files and the covers in memory, then runs done (may be null). */
    public void clearCache(Runnable done) {
        // Clears memory only; running loads and their listeners stay.
        clear(true, false);
        File dir = coverDir();
        // With no context or no usable directory, only memory is cleared, and done still runs on
        // the calling thread.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        if (done != null) {
            done.run();
        }
    }

    /**
     * Runs on the main thread. The bookkeeping is removed before any listener is called, so a
     * listener that calls loadCover again starts a new load. Listeners are called on a copy, so
     * they may remove themselves during the callback.
     */
    void deliver(String bookId, String url, Bitmap bitmap) {
        ArrayList<CoverImageListener> targets;
        synchronized (this) {
            loads.remove(bookId);
            tags.remove(bookId);
            ArrayList<CoverImageListener> list = listeners.get(bookId);
            targets = list != null ? new ArrayList<CoverImageListener>(list) : new ArrayList<CoverImageListener>();
        }
        for (CoverImageListener listener : targets) {
            listener.onCoverLoaded(bookId, url, bitmap);
        }
    }

    Bitmap load(String bookId, String url) {
        File file = coverFile(bookId, url);
        // A file that exists but does not decode falls through to the network, and the download
        // then overwrites it.
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Anything but HTTP 200 returns null and saves nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            byte[] data;
            try {
                data = readAll(in);
            } finally {
                in.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only bytes that decode are written, so the file keeps the exact downloaded bytes and
            // decodeFile reads the same image next time. With no cover directory, the bitmap is
            // returned without being saved.
            if (bitmap != null && file != null) {
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read returns 0 or -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private File coverFile(String bookId, String url) {
        File dir = coverDir();
        // The name is the hex of String.hashCode of "bookId|url". A negative hash prints in two's
        // complement, e.g. -1 becomes "ffffffff".
        return dir == null ? null : new File(dir, Integer.toHexString((bookId + "|" + url).hashCode()));
    }

    private static File coverDir() {
        // Without an engine or a context there is no cover directory. Loads then go straight to
        // the network and nothing is saved.
        Context context = BrowserEngine.getInstance() != null ? BrowserEngine.getInstance().getContext() : null;
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), DIR);
        // An existing directory is used; otherwise one is created, and null is returned if
        // creating it fails.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
