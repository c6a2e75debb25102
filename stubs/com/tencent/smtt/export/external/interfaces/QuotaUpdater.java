package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's QuotaUpdater. */
public interface QuotaUpdater {

    void updateQuota(long newQuota);
}
