package com.tencent.mtt.external.novel.engine;

public class NovelCacheManager {
    private static NovelCacheManager instance;

    public static synchronized NovelCacheManager getInstance() {
        if (instance == null) {
            instance = new NovelCacheManager();
        }
        return instance;
    }
}
