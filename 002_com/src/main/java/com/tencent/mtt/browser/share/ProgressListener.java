package com.tencent.mtt.browser.share;

/**
 * 进度监听
 */
public interface ProgressListener {
    /**
     * 进度通知
     * @param current   当前进度
     * @param total     总量
     */
    public void onProgress(int current, int total);
}
