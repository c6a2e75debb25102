package com.tencent.mtt.external.yiya.manager;

/**
 * The location helper that the voice plug-in loads from its asset jar. startLocation() fetches one
 * fix and reports it to every listener added; shutdown() stops it and drops the listeners.
 */
public interface IYiyaLBSManagerProxy {
    void addLBSListener(YiyaLBSListener listener);

    void startLocation();

    void shutdown();
}
