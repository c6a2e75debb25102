package com.tencent.mtt.browser.x5.utils;

import android.content.Context;

import com.tencent.mtt.browser.x5.settings.X5Settings;

/**
 * Which web cores an update may bring. This build runs no Crosswalk core, only X5 (or the system WebView), so X5 core
 * updates are never filtered for Crosswalk; an X5 core update is compatible when it is newer than the installed core.
 */
public class BrowserxWalkUtils {
    private static BrowserxWalkUtils instance;
    private final Context context;

    private BrowserxWalkUtils(Context context) {
        this.context = context;
    }

    public static synchronized BrowserxWalkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserxWalkUtils(context);
        }
        return instance;
    }

    /** True when pages run on a Crosswalk core, which this build does not carry. */
    public static boolean isXWalkEnabled() {
        return false;
    }

    /** True when the offered core version is given and newer than the installed one (any, when none is installed). */
    public boolean isCompatible(String coreVersion) {
        if (coreVersion == null || coreVersion.length() == 0) {
            return false;
        }
        String installed = X5Settings.getInstance(context).getCoreVersion();
        return installed == null || compareVersions(coreVersion, installed) > 0;
    }

    /** Compares dotted or plain numeric versions part by part; non-numbers compare as text. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
