package com.tencent.mtt.base.stat;

public class BehaviorStatManager {
    private static BehaviorStatManager sInstance;

    public static synchronized BehaviorStatManager getInstance() {
        if (sInstance == null) {
            sInstance = new BehaviorStatManager();
        }
        return sInstance;
    }
}
