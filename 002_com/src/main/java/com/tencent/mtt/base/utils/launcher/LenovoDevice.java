package com.tencent.mtt.base.utils.launcher;

/** Lenovo models whose launcher needs its own settings. */
public enum LenovoDevice {
    _LENOVO_P700, _LENOVO_S880
}
