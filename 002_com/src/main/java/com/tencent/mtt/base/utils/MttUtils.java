package com.tencent.mtt.base.utils;

/** Another name for BrowserFileHelper, whose nav-asset helpers it shares. */
public class MttUtils extends BrowserFileHelper {
}
