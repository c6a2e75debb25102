package com.tencent.mtt.base.utils.launcher;

/** Per-maker launcher settings, applied by device model. */
public interface LauncherConfig {
    void applySamsungConfig(String deviceModel);

    void applyLenovoConfig(String deviceModel);

    void applyZteConfig(String deviceModel);

    void applyHuaweiConfig(String deviceModel);
}
