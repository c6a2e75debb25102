/*
 * A mutable record of a name, an integer code and a source BrowserPage, all set by its only
 * constructor.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.browser.toolbar2.BrowserPage;

class ItemInfo {
    public String name;
    public int code = -1;
    public BrowserPage source;

    public ItemInfo(String name, int code, BrowserPage source) {
        this.name = name;
        this.code = code;
        this.source = source;
    }
}
