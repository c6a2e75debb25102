package com.tencent.mtt.base.utils.launcher;

/** ZTE models whose launcher needs its own settings. */
public enum ZteDevice {
    _ZTE_T_U960S
}
