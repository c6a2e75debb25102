package com.tencent.common.utils;

public class ByteUtils {
}
