package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;

/** Stand-in for the X5 web engine's ProxyWebChromeClientExtension: a base whose callbacks keep the defaults. */
public class ProxyWebChromeClientExtension implements IX5WebChromeClientExtension {
}
