/*
 * Callbacks fired when an upload item starts and when it finishes.
 */
package com.tencent.mtt.browser.file.weiyun;

public interface UploadListener2 {

    void onUploadStarted(UploadItem uploadTask);

    void onUploadFinished(UploadItem uploadTask);
}
