package com.tencent.mtt.browser.jsbridge;

import android.webkit.WebView;

/** The JavaScript host of a page in Android's own WebView. */
public class SysJsBridge extends JsBridgeHost {

    public SysJsBridge(WebView webView) {
        attachSystemWebView(webView);
    }
}
