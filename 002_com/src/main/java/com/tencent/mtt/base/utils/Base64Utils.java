package com.tencent.mtt.base.utils;

/** Another name for com.tencent.common.utils.Base64, whose members it shares. */
public class Base64Utils extends com.tencent.common.utils.Base64 {
}
