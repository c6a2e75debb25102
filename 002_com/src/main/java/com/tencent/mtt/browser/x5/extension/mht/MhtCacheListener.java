package com.tencent.mtt.browser.x5.extension.mht;

/** Told where a page was saved for offline reading, or that saving failed. */
public interface MhtCacheListener {
    void onResult(String filePath, String url, String title, boolean isSaveOK);
}
