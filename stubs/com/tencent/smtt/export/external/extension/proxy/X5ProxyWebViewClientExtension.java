package com.tencent.smtt.export.external.extension.proxy;

/** Stand-in for the X5 web engine's X5ProxyWebViewClientExtension. */
public class X5ProxyWebViewClientExtension {
}
