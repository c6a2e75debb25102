package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/** Stand-in for the X5 web engine's X5ProxyWebViewClientExtension: the page-extension base bound to a core. */
public class X5ProxyWebViewClientExtension implements IX5WebViewClientExtension {

    protected final WebViewWizardBase wizard;

    public X5ProxyWebViewClientExtension(WebViewWizardBase wizard) {
        this.wizard = wizard;
    }
}
