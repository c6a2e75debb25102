package com.tencent.mtt.external.novel.engine;

public class NovelEngine {
    private static NovelEngine instance;

    public static synchronized NovelEngine getInstance() {
        if (instance == null) {
            instance = new NovelEngine();
        }
        return instance;
    }
}
