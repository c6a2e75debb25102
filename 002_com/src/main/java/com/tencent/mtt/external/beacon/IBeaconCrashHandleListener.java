package com.tencent.mtt.external.beacon;

/**
 * What the analytics plug-in asks the app while it handles a crash: when it starts and ends, the
 * extra text and data to send with the report, and whether to save it.
 */
public interface IBeaconCrashHandleListener {
    void onCrashHandleStart(boolean isNative);

    String getCrashExtraMessage(boolean isNativeCrash, String eventName, String threadName, String stackTrace,
            int versionCode, long crashStartTime);

    byte[] getCrashExtraData(boolean isNativeCrash, String eventName, String threadName, String stackTrace,
            int versionCode, long crashStartTime);

    boolean onCrashHandleEnd(boolean isSaving);

    boolean onCrashSaving(boolean isNativeCrash, String eventName, String threadName, String stackTrace,
            int versionCode, long crashStartTime, String traceLogPath, String extraDataDirPath,
            String oldExtraDataDirPath);
}
