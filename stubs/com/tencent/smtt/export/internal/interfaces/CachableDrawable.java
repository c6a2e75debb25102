package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's CachableDrawable: a snapshot that can be drawn into its cache now. */
public interface CachableDrawable {

    void doCacheNow();
}
