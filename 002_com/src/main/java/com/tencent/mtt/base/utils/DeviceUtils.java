package com.tencent.mtt.base.utils;

/** Another name for DeviceUtils2, whose members it shares. */
public class DeviceUtils extends DeviceUtils2 {
}
