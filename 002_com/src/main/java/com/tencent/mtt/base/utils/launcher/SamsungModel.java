package com.tencent.mtt.base.utils.launcher;

import android.os.Build;

/**
 * How this device's launcher takes shortcuts. Set once, from the maker and model, by
 * DeviceLauncherConfig.
 */
public class SamsungModel {
    /** A Samsung device, whose launcher first gets shortcuts through its favourites table (see LenovoModel). */
    public static boolean isSamsung;
    public static boolean customLauncher = false;
    public static String favoritesUri = null;
    public static boolean legacyMode = true;
    public static boolean lenovoMode = false;
    public static boolean zteFlag = true;

    static {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.US);
        String model = Build.MODEL == null ? "" : Build.MODEL;
        DeviceLauncherConfig config = DeviceLauncherConfig.getInstance();
        if (maker.contains("samsung")) {
            config.applySamsungConfig(model);
        } else if (maker.contains("lenovo")) {
            config.applyLenovoConfig(model);
        } else if (maker.contains("zte")) {
            config.applyZteConfig(model);
        } else if (maker.contains("huawei")) {
            config.applyHuaweiConfig(model);
        }
        isSamsung = maker.contains("samsung");
    }
}
