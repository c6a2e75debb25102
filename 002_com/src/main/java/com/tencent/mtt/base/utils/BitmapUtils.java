package com.tencent.mtt.base.utils;

/** Another name for com.tencent.common.utils.bitmap.BitmapUtils, whose members it shares. */
public class BitmapUtils extends com.tencent.common.utils.bitmap.BitmapUtils {
}
