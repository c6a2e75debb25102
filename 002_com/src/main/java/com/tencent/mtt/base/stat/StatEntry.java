package com.tencent.mtt.base.stat;

import java.util.HashMap;

/** One start-up record of StatStore: how long it took, its type, a flag, and named timings. */
public class StatEntry {
    public long costTime;
    public int type;
    public boolean flag;
    public HashMap<String, Float> values = new HashMap<String, Float>();

    public void putValue(String key, float value) {
        values.put(key, value);
    }
}
