// Stand-in for the outside video engine's export API: a browser download that owns a cache task and
// hears its progress.
package com.tencent.mtt.video.browser.export.wc;

public interface IWonderCacheTaskOwner {
    void onCacheCompletion(IWonderCacheTask task, long downloadedSize, long totalSize, boolean finished);

    void onCacheError(IWonderCacheTask task, int code, String message);

    void onCacheInfo(IWonderCacheTask task);

    void onCacheProgress(IWonderCacheTask task, int progress, long downloadedSize, int speed);
}
