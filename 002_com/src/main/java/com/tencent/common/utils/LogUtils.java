package com.tencent.common.utils;

import android.util.Log;

import java.util.HashMap;

/** Debug logging, and a simple timer keyed by name for cost logs. */
public class LogUtils {
    private static final HashMap<String, Long> sStarts = new HashMap<String, Long>();

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void startTiming(String key) {
        synchronized (sStarts) {
            sStarts.put(key, System.currentTimeMillis());
        }
    }

    /** Logs the milliseconds since startTiming(key) under tag; nothing when the timer wasn't started. */
    public static void printCostTime(String tag, String msg, String key) {
        Long start;
        synchronized (sStarts) {
            start = sStarts.remove(key);
        }
        if (start != null) {
            d(tag, msg + " " + key + " cost " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
