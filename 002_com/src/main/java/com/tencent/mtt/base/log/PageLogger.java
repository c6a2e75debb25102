package com.tencent.mtt.base.log;

public class PageLogger {
}
