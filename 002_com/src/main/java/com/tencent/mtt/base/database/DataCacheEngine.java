package com.tencent.mtt.base.database;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.ShutdownHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** The browser's cached data on disk: the app's cache folder, kept under 20 MB at exit. */
public class DataCacheEngine implements ShutdownHandler {
    static final long LIMIT_BYTES = 20L * 1024 * 1024;

    private static File cacheDir() {
        Context c = DeviceUtils2.getAppContext();
        return c == null ? null : c.getCacheDir();
    }

    /** Deletes everything in the cache folder. */
    public void clearCache() {
        File dir = cacheDir();
        if (dir != null) {
            FileUtils.cleanDirectory(dir);
        }
    }

    public void clear() {
        clearCache();
    }

    /** Deletes the oldest files of the cache folder until it holds no more than the limit. */
    @Override
    public void shutdown() {
        File dir = cacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.isFile() ? f.length() : 0;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > LIMIT_BYTES; i++) {
            if (files[i].isFile()) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
