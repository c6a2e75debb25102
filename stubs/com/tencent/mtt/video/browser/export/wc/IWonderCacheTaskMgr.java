// Stand-in for the outside video engine's export API: the engine's video cache.
package com.tencent.mtt.video.browser.export.wc;

public interface IWonderCacheTaskMgr {
    IWonderCacheTask createCacheTask(String url, String fileName, String folder, int type);

    IWonderCacheTask findWonderCacheTask(String url);

    void putCacheTask(String url, IWonderCacheTask task);

    void clearDir(String dir);

    void deleteCache(String path);

    long getRealFileSize(String path);

    void userDeleteCacheFile();
}
