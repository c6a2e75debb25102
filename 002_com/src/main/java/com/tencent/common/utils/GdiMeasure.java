package com.tencent.common.utils;

public interface GdiMeasure {
}
