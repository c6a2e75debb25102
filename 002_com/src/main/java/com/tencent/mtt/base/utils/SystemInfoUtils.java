/*
 * Lazily creates one instance that reports the os.arch property and, when the native library
 * loaded, the CPU family. Every native call is guarded by nativeLoaded, so without the library the
 * object still works and reports 0.
 */
package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;

public class SystemInfoUtils {
    static private SystemInfoUtils instance = null;
    private static boolean nativeLoaded = false;

    static {
        try {
            // A failed load may throw an Error rather than an Exception; either is swallowed and
            // nativeLoaded stays false.
            FileUtils.loadLibrary("systemInfo_x86");
            nativeLoaded = true;
        } catch (Error e) {
        } catch (Exception e) {
        }
    }

    private native void nativeInit();

    private native int nativeGetCpuFamily();

    private SystemInfoUtils() {
    }

    public static SystemInfoUtils getInstance() {
        if (instance == null) {
            instance = new SystemInfoUtils();
            instance.initNative();
        }
        return instance;
    }

    private void initNative() {
        if (nativeLoaded) {
            nativeInit();
        }
    }

    public String getOsArch() {
        String ret = "";
        try {
            // If the property is unset, getProperty returns null and toLowerCase throws; the catch
            // then leaves the empty string.
            ret = System.getProperty("os.arch").toLowerCase();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * @return 未加载x86库时为0，否则为native层返回的cpu family
     */
    public int getCpuFamily() {
        return nativeLoaded ? nativeGetCpuFamily() : 0;
    }
}
