package com.tencent.smtt.export.external.proxy;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/** Stand-in for the X5 web engine's X5ProxyWebChromeClient: the UI-client base bound to a core. */
public class X5ProxyWebChromeClient implements IX5WebChromeClient {

    protected final WebViewWizardBase wizard;

    public X5ProxyWebChromeClient(WebViewWizardBase wizard) {
        this.wizard = wizard;
    }
}
