package com.tencent.mtt.base.utils;

/** Another name for com.tencent.common.utils.UrlUtils, whose members it shares. */
public class UrlUtils extends com.tencent.common.utils.UrlUtils {
}
