// Stand-in for the outside video engine's video cache, the part the browser's video downloads run on. A cache task
// fetches its video over HTTP on a thread of its own: a plain video into the save folder under the file name; an
// m3u8 playlist with each of its segments into the hidden folder ".<md5 of the url>" beside it, and the playlist
// itself, pointing at those segment files, under the file name. The owners hear of the sizes, the progress and the
// end, as from the engine.
package com.tencent.mtt.video.browser.export.engine;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class LocalWonderCache implements IWonderCacheTaskMgr {
    /** The engine's error code for a failed fetch (the host tries the video's page again for it). */
    static final int ERROR_FETCH = 3;

    private final Map<String, IWonderCacheTask> tasks = new HashMap<String, IWonderCacheTask>();

    public IWonderCacheTask createCacheTask(String url, String fileName, String folder, int type) {
        return new Task(url, fileName, folder, type == 1);
    }

    public synchronized IWonderCacheTask findWonderCacheTask(String url) {
        return tasks.get(url);
    }

    public synchronized void putCacheTask(String url, IWonderCacheTask task) {
        tasks.put(url, task);
    }

    public void clearDir(String dir) {
        FileUtils.deleteQuietly(new File(dir));
    }

    public void deleteCache(String path) {
        FileUtils.deleteQuietly(new File(path));
    }

    /** -1 leaves a file's size to the file itself. */
    public long getRealFileSize(String path) {
        return -1;
    }

    public void userDeleteCacheFile() {
    }

    private final class Task implements IWonderCacheTask, Runnable {
        final String url;
        final String folder;
        final boolean m3u8;
        final List<IWonderCacheTaskOwner> owners = new CopyOnWriteArrayList<IWonderCacheTaskOwner>();
        volatile String fileName;
        volatile boolean stopped;
        volatile long contentLength = -1;
        volatile long downloaded;
        volatile int progress;
        volatile int httpStatus = -1;
        long startTime;
        long costTime;

        Task(String url, String fileName, String folder, boolean m3u8) {
            this.url = url;
            this.fileName = fileName;
            this.folder = folder;
            this.m3u8 = m3u8;
        }

        public void addOwner(IWonderCacheTaskOwner owner) {
            owners.add(owner);
        }

        public void setAsMaster(IWonderCacheTaskOwner owner) {
            owners.add(0, owner);
        }

        public void setFinalCacheFile(String path) {
            fileName = path;
        }

        public void start() {
            startTime = System.currentTimeMillis();
            new Thread(this, "wonder_cache").start();
        }

        /** The owner leaves; with none left the fetch ends and the task is dropped from the cache. */
        public void stop(IWonderCacheTaskOwner owner) {
            owners.remove(owner);
            if (owners.isEmpty()) {
                stopped = true;
                synchronized (LocalWonderCache.this) {
                    tasks.remove(url);
                }
            }
        }

        public void updateCostTime() {
            costTime = System.currentTimeMillis() - startTime;
        }

        public long getContentLength() {
            return contentLength;
        }

        public long getCostTime() {
            return costTime;
        }

        public long getDownloadedSize() {
            return downloaded;
        }

        public int getHttpStatus() {
            return httpStatus;
        }

        public int getProgress() {
            return progress;
        }

        public boolean isSupportResume() {
            return false;
        }

        public void run() {
            try {
                if (m3u8) {
                    fetchPlaylist();
                } else {
                    fetch(url, new File(folder, fileName), 0, 1);
                }
                updateCostTime();
                if (!stopped) {
                    for (IWonderCacheTaskOwner owner : owners) {
                        owner.onCacheCompletion(this, downloaded, contentLength, true);
                    }
                }
            } catch (IOException e) {
                updateCostTime();
                for (IWonderCacheTaskOwner owner : owners) {
                    owner.onCacheError(this, ERROR_FETCH, e.getMessage());
                }
            }
        }

        /** Each segment line of the playlist is fetched, then the playlist is written naming the local copies. */
        private void fetchPlaylist() throws IOException {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            get(url, text, false);
            String cacheName = "." + Md5Utils.getMD5(url);
            File cacheDir = new File(folder, cacheName);
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("cannot make " + cacheDir);
            }
            String[] lines = new String(text.toByteArray(), StandardCharsets.UTF_8).split("\r?\n");
            List<Integer> segments = new ArrayList<Integer>();
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].trim().isEmpty() && !lines[i].startsWith("#")) {
                    segments.add(i);
                }
            }
            contentLength = 0;
            StringBuilder local = new StringBuilder();
            for (int i = 0, s = 0; i < lines.length && !stopped; i++) {
                if (s < segments.size() && segments.get(s) == i) {
                    String segmentName = s + ".ts";
                    fetch(new URL(new URL(url), lines[i].trim()).toString(), new File(cacheDir, segmentName), s, segments.size());
                    local.append(cacheName).append('/').append(segmentName).append('\n');
                    s++;
                } else {
                    local.append(lines[i]).append('\n');
                }
            }
            if (!stopped) {
                try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    out.write(local.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }

        /** Part index of count: its bytes add to the length and the progress as they come. */
        private void fetch(String from, File to, int index, int count) throws IOException {
            try (OutputStream out = new FileOutputStream(to)) {
                long length = get(from, out, true);
                if (contentLength < 0) {
                    contentLength = 0;
                }
                contentLength += length;
            }
            progress = (index + 1) * 100 / count;
            for (IWonderCacheTaskOwner owner : owners) {
                owner.onCacheProgress(this, progress, downloaded, 0);
            }
        }

        /** The body of the url, written out (counted as downloaded when it is the video's); its length. */
        private long get(String from, OutputStream out, boolean counted) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            IWonderCacheTaskOwner master = owners.isEmpty() ? null : owners.get(0);
            if (master != null && master.getUA() != null) {
                connection.setRequestProperty("User-Agent", master.getUA());
            }
            try {
                httpStatus = connection.getResponseCode();
                if (httpStatus / 100 != 2) {
                    throw new IOException("HTTP " + httpStatus + " for " + from);
                }
                for (IWonderCacheTaskOwner owner : owners) {
                    owner.onCacheInfo(this);
                }
                long length = 0;
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; !stopped && (n = in.read(buf)) > 0; length += n) {
                        out.write(buf, 0, n);
                        downloaded += counted ? n : 0;
                    }
                }
                return length;
            } finally {
                connection.disconnect();
            }
        }
    }
}
