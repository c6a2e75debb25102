package com.tencent.mtt.base.memory.cache;

public class MemoryCacheManager {
    private static MemoryCacheManager sInstance;

    public static synchronized MemoryCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryCacheManager();
        }
        return sInstance;
    }
}
