// Stand-in for the outside video engine's export API: one video cache download in the engine.
package com.tencent.mtt.video.browser.export.wc;

public interface IWonderCacheTask {
    void addOwner(IWonderCacheTaskOwner owner);

    void setAsMaster(IWonderCacheTaskOwner owner);

    void setFinalCacheFile(String path);

    void start();

    void stop(IWonderCacheTaskOwner owner);

    void updateCostTime();

    long getContentLength();

    long getCostTime();

    long getDownloadedSize();

    int getHttpStatus();

    int getProgress();

    boolean isSupportResume();
}
