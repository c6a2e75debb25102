package com.tencent.mtt.external.read;

/** Told by ReadManager when the cached news lists changed and should be shown again. */
public interface ReadCallback {
    void notifyChanged();
}
