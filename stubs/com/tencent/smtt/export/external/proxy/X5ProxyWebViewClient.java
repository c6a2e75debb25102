package com.tencent.smtt.export.external.proxy;

/** Stand-in for the X5 web engine's X5ProxyWebViewClient. */
public class X5ProxyWebViewClient {
}
