package com.tencent.mtt.base.log;

/** The browser's page log, made on first use by BrowserEngine.getPageLog(). */
public class PageLogger {
}
