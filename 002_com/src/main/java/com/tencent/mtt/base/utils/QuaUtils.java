package com.tencent.mtt.base.utils;

/** Another name for DeviceUtils2, whose QUA helper it shares. */
public class QuaUtils extends DeviceUtils2 {
}
