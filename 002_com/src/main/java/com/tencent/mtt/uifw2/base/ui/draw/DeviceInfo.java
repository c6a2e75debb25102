package com.tencent.mtt.uifw2.base.ui.draw;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.tencent.mtt.uifw2.QBUIAppEngine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the widgets need to know about the device: its Android version, whether it navigates by
 * keys, its memory, and the display modes the app may switch.
 */
public class DeviceInfo {

    /** Views measure themselves the standard way rather than from the engine's page size. */
    public static boolean useDefaultMeasure = true;
    /** Text views start with a transparent background. */
    public static boolean transparentBackgroundMode = false;
    /** Image views start with a transparent background. */
    public static boolean sTransparentImageBackground = false;
    /** The address bar shows no icon on the home page. */
    public static boolean hideHomeIcon = false;

    private static final DeviceInfo sInstance = new DeviceInfo();
    private long totalMemory = -1;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return getSdkVersion();
    }

    /** True when the device has a d-pad, trackball or wheel, so focused views must show focus. */
    public static boolean canHandleKey() {
        Context context = QBUIAppEngine.getInstance().getApplicationContext();
        if (context == null) {
            return false;
        }
        int navigation = context.getResources().getConfiguration().navigation;
        return navigation != Configuration.NAVIGATION_NONAV && navigation != Configuration.NAVIGATION_UNDEFINED;
    }

    /** The device's total memory in kB, read once from /proc/meminfo; 0 when it cannot be read. */
    public synchronized long getTotalMemory() {
        if (totalMemory < 0) {
            totalMemory = readTotalMemory("/proc/meminfo");
        }
        return totalMemory;
    }

    static long readTotalMemory(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable: reported as 0
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return 0;
    }
}
