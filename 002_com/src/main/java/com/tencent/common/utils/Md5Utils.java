package com.tencent.common.utils;

public class Md5Utils {
}
