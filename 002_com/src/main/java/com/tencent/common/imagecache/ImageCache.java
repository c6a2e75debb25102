package com.tencent.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.memory.cache.MemoryCacheManager;

import java.io.File;

/**
 * Image bytes by URL: the recent ones in memory (up to 4 MB), all of them in a folder of the
 * app's cache named after the cache, one file per URL (the MD5 of the URL).
 */
public class ImageCache {
    private static final int MEMORY_BYTES = 4 * 1024 * 1024;
    private final File mDir;
    private final LruCache<String, byte[]> mMemory = new LruCache<String, byte[]>(MEMORY_BYTES) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public ImageCache(Context context, String name) {
        this.mDir = new File(context.getCacheDir(), name);
        MemoryCacheManager.getInstance().register(mMemory);
    }

    private File fileOf(String url) {
        return new File(mDir, Md5Utils.getMD5(url));
    }

    /** Keeps the bytes for url in memory and on disk; null or empty data is ignored. */
    public void put(String url, byte[] data) {
        if (url == null || data == null || data.length == 0) {
            return;
        }
        if (data.length <= MEMORY_BYTES / 4) {
            mMemory.put(url, data);
        }
        FileUtils.save(fileOf(url), data);
    }

    public void putBytes(String url, byte[] data) {
        put(url, data);
    }

    public void putImage(String url, byte[] data) {
        put(url, data);
    }

    /** The bytes for url, from memory or else from disk; null when they aren't cached. */
    public byte[] getBytes(String url) {
        if (url == null) {
            return null;
        }
        byte[] data = mMemory.get(url);
        if (data == null) {
            data = FileUtils.read(fileOf(url));
            if (data != null && data.length <= MEMORY_BYTES / 4) {
                mMemory.put(url, data);
            }
        }
        return data;
    }

    public boolean contains(String url) {
        return url != null && (mMemory.get(url) != null || fileOf(url).isFile());
    }

    public boolean hasImage(String url) {
        return contains(url);
    }

    /** The image for url to be shown at w x h (0 for full size), or null when it isn't cached. */
    public ImageResult getImage(String url, int w, int h) {
        byte[] data = getBytes(url);
        return data == null ? null : new ImageResult(data, w, h);
    }

    public ImageResult getImage(String url, int w, int h, boolean fromDisk) {
        return getImage(url, w, h);
    }

    public ImageResult lookup(String url, int w, int h, boolean fromDisk) {
        return getImage(url, w, h);
    }

    public ImageResult getImage(String url) {
        return getImage(url, 0, 0);
    }

    public ImageResult get(String url) {
        return getImage(url, 0, 0);
    }

    public ImageResult load(String url) {
        return getImage(url, 0, 0);
    }

    public ImageResult getImageResult(String url) {
        return getImage(url, 0, 0);
    }

    public ImageResult getCachedImage(String url) {
        return getImage(url, 0, 0);
    }

    public Bitmap getBitmap(String url) {
        ImageResult r = getImage(url, 0, 0);
        return r == null ? null : r.getBitmap();
    }

    public void remove(String url) {
        if (url != null) {
            mMemory.remove(url);
            fileOf(url).delete();
        }
    }

    /** Empties memory and disk. */
    public void clear() {
        mMemory.evictAll();
        FileUtils.cleanDirectory(mDir);
    }

    /** Makes the cache's folder, so the first save doesn't have to. */
    public void open() {
        mDir.mkdirs();
    }
}
