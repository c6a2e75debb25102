package com.tencent.mtt.base.utils;

/** Another name for com.tencent.common.utils.ByteUtils, whose members it shares. */
public class ByteUtils extends com.tencent.common.utils.ByteUtils {
}
