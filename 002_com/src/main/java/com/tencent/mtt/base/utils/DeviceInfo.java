package com.tencent.mtt.base.utils;

public class DeviceInfo {
}
