package com.tencent.common.utils;

/**
 * Keys that SDK clients present to the browser's SDK service. The keys are made by the browser
 * SDK's host app, whose key format is not part of this program, so no key can be read here.
 */
public class ServiceIdentity {
    /**
     * The uptime at which the key was made. No key can be read, so each one reads as made long ago
     * and the service's five-second check refuses it.
     */
    public static long deBrowserSdkKey(String key) {
        return Long.MIN_VALUE / 2;
    }
}
