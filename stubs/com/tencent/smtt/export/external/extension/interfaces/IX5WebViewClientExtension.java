package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the X5 web engine's IX5WebViewClientExtension. */
public interface IX5WebViewClientExtension {
}
