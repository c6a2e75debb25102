package com.tencent.mtt.browser.engine.callback;

/**
 * Gets the files the user picked for a page's file input; null when the pick was cancelled.
 */
public interface FilePickCallback {
    void onFilesPicked(String[] paths);
}
