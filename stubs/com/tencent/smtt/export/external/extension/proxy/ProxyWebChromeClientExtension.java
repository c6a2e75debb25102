package com.tencent.smtt.export.external.extension.proxy;

/** Stand-in for the X5 web engine's ProxyWebChromeClientExtension. */
public class ProxyWebChromeClientExtension {
}
