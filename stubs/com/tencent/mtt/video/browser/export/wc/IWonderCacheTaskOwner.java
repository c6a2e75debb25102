// Stand-in for the outside video engine's export API: a browser download that owns a cache task and
// hears its progress.
package com.tencent.mtt.video.browser.export.wc;

public interface IWonderCacheTaskOwner {
    void onCacheCompletion(IWonderCacheTask task, long downloadedSize, long totalSize, boolean finished);

    void onCacheError(IWonderCacheTask task, int code, String message);

    void onCacheInfo(IWonderCacheTask task);

    void onCacheProgress(IWonderCacheTask task, int progress, long downloadedSize, int speed);

    /** Whether the engine may keep the cached data in memory. */
    boolean canMemoryCache();

    int getPriority();

    /** Whether the page of the url is browsed privately (nothing is kept). */
    boolean getPrivateBrowsing(String url);

    /** The user agent the engine sends for the cache requests. */
    String getUA();
}
