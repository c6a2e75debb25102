package com.tencent.mtt.base.utils;

/** Another name for com.tencent.common.utils.Base64, whose members it shares. */
public class Base64Coder extends com.tencent.common.utils.Base64 {
}
