package com.tencent.mtt.base.utils.launcher;

public class LenovoDevice {
}
