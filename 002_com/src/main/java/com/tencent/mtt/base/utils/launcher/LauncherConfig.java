package com.tencent.mtt.base.utils.launcher;

public interface LauncherConfig {
}
