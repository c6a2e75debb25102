package com.tencent.mtt.base.utils;

public class Base64Utils {
}
