/*
 * A single shared instance keeps a list of registered LruCache objects, and clearCache() evicts
 * every entry from each of them; register and clearCache lock the same instance, so a cache
 * registered during a clear waits for the clear to finish.
 */
package com.tencent.mtt.base.memory.cache;

import android.util.LruCache;

import java.util.ArrayList;

/** The in-memory caches that can be emptied when memory runs short. */
public class MemoryCacheManager {
    private static MemoryCacheManager sInstance;
    private final ArrayList<LruCache<?, ?>> mCaches = new ArrayList<LruCache<?, ?>>();

    public static synchronized MemoryCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryCacheManager();
        }
        return sInstance;
    }

    public synchronized void register(LruCache<?, ?> cache) {
        // A cache registered a second time is not added again.
        if (!mCaches.contains(cache)) {
            mCaches.add(cache);
        }
    }

    /** Empties every registered cache. */
    public synchronized void clearCache() {
        for (LruCache<?, ?> cache : mCaches) {
            cache.evictAll();
        }
    }
}
