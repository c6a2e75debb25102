package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5WebChromeClient. */
public interface IX5WebChromeClient {
}
