package com.tencent.mtt.external.read;

/**
 * Flags for a read request; all start false.
 */
public class ReadFlags {
    public boolean needRefresh = false;
    public boolean hasCache = false;
    public boolean isPrefetch = false;
}
