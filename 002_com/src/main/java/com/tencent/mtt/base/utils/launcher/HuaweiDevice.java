package com.tencent.mtt.base.utils.launcher;

/** Huawei models whose launcher needs its own settings. */
public enum HuaweiDevice {
    _HUAWEI_Y_220T, _HUAWEI_C8650_, _HUAWEI_Y210_0010
}
