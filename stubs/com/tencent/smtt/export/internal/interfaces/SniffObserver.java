package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's SniffObserver. */
public interface SniffObserver {
}
