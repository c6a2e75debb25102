package com.tencent.mtt.browser.webview;

/** Told that a system-WebView page scrolled, from the old position to the new one. */
public interface ScrollListener {
    void onScrolled(BrowserWebView webView, int oldLeft, int oldTop, int left, int top);
}
