package com.tencent.mtt.browser.resize;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

/** Passes a change of the content area's size on to the web page shown in it, which lays itself out again. */
public class ResizeDispatcher {
    private static ResizeDispatcher instance;
    private int width;
    private int height;

    public static synchronized ResizeDispatcher getInstance() {
        if (instance == null) {
            instance = new ResizeDispatcher();
        }
        return instance;
    }

    /** The content area is now width x height; a change re-lays out the current page. */
    public void dispatchResize(int width, int height) {
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        X5PageContainer page = BrowserEngine.getInstance().getWebViewPage();
        if (page != null) {
            page.requestLayout();
        }
    }
}
