package com.tencent.common.utils;

public class Base64 {
}
