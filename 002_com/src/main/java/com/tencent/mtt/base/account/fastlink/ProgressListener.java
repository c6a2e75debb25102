package com.tencent.mtt.base.account.fastlink;

/**
 * Hears the progress of a fast link's download or update.
 */
public interface ProgressListener {
    default void onProgress(AccountInfo2 item, int progress) {
    }

    default void onUpdated(AccountInfo2 item) {
    }

    default void onProgressChanged(int value, int action, int source) {
    }
}
