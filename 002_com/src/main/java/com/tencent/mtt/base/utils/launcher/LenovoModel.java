package com.tencent.mtt.base.utils.launcher;

public class LenovoModel {
    private static LenovoModel sInstance;

    public static synchronized LenovoModel getInstance() {
        if (sInstance == null) {
            sInstance = new LenovoModel();
        }
        return sInstance;
    }
}
