package com.tencent.common.utils;

public class QSize {
}
