package com.tencent.smtt.export.external.proxy;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

/** Stand-in for the X5 web engine's X5ProxyWebViewClient: the page-client base bound to a core. */
public class X5ProxyWebViewClient implements IX5WebViewClient {

    protected final WebViewWizardBase wizard;

    public X5ProxyWebViewClient(WebViewWizardBase wizard) {
        this.wizard = wizard;
    }
}
