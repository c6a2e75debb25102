package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.WebViewWizardBase;

/** Stand-in for the X5 web engine's X5ProxyWebChromeClientExtension: the UI-extension base bound to a core. */
public class X5ProxyWebChromeClientExtension extends ProxyWebChromeClientExtension {

    protected final WebViewWizardBase wizard;

    public X5ProxyWebChromeClientExtension(WebViewWizardBase wizard) {
        this.wizard = wizard;
    }
}
