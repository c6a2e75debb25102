/*
 * Tells whether the current process is the app's main one by comparing its name with the package
 * name. The name comes from Application.getProcessName on API 28 and later; earlier, it comes from
 * the running-process entry whose pid matches.
 */
package com.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** Process helpers. */
public class ThreadUtils {
    /** True in the browser's main process (the one named after the package), not its services'. */
    public static boolean isQQBrowserProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = null;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            name = android.app.Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    // The loop has no break, so when several entries share this pid the last one
                    // sets the name.
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // When no name is found, the process counts as the main one.
        return name == null || name.equals(context.getPackageName());
    }
}
