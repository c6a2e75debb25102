package com.tencent.common.utils;

import android.system.Os;

/** Linux file tools; chmod goes through android.system.Os, so they are always available. */
public class LinuxToolsJni {
    public static boolean gJniloaded = true;

    /** chmod with an octal mode such as "755"; 0 on success, -1 on failure. */
    public int Chmod(String path, String mode) {
        try {
            Os.chmod(path, Integer.parseInt(mode, 8));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
