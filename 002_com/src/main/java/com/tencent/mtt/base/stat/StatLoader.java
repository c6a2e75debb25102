package com.tencent.mtt.base.stat;

public class StatLoader {
    private static StatLoader sInstance;

    public static synchronized StatLoader getInstance() {
        if (sInstance == null) {
            sInstance = new StatLoader();
        }
        return sInstance;
    }
}
