package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5WebViewClient. */
public interface IX5WebViewClient {
}
