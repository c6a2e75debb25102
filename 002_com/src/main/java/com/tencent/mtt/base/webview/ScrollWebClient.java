package com.tencent.mtt.base.webview;

import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

/**
 * Told when a BrowserWebView's page scrolls (BrowserWebView.setScrollClient); override onScrollChanged. On the X5 web
 * view it is the page's client extension, on the system WebView the view calls it.
 */
public class ScrollWebClient extends X5ProxyWebViewClientExtension {
    protected final BrowserWebView webView;

    public ScrollWebClient(BrowserWebView webView) {
        super(X5WebCoreEngine.getInstance() == null ? null : X5WebCoreEngine.getInstance().getWizard());
        this.webView = webView;
    }
}
