package com.tencent.smtt.export.external.extension.proxy;

/** Stand-in for the X5 web engine's X5ProxyWebChromeClientExtension. */
public class X5ProxyWebChromeClientExtension {
}
