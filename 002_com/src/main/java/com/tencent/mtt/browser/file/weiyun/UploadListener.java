/*
 * Callbacks for one UploadItem as its upload starts, makes progress, changes state, and ends by
 * success, failure or cancellation.
 */
package com.tencent.mtt.browser.file.weiyun;

public interface UploadListener {
    // 开始上传文件
    void onStart(UploadItem item);

    // 文件上传失败
    void onFailed(UploadItem item, String errorMsg);

    // 文件上传取消
    void onCancelled(UploadItem item);

    // 上传项状态更新
    void onUpdate(UploadItem item);

    // 文件上传进度
    void onProgress(UploadItem item);

    // 文件上传成功
    void onFinished(UploadItem item);
}
