package com.tencent.mtt.base.utils.launcher;

/** Samsung models whose launcher needs its own settings. */
public enum SamsungDevice {
    _GT_S5830I, _SCH_I699, _GT_I8160
}
