package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's IX5QQBrowserClient. */
public interface IX5QQBrowserClient {
}
