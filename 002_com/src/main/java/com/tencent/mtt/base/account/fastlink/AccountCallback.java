package com.tencent.mtt.base.account.fastlink;

/**
 * Hears what happens to a fast link on screen (shown, clicked, dismissed) and to a fetch of
 * its details (started, succeeded, failed).
 */
public interface AccountCallback {
    default void onShown(AccountInfo2 item) {
    }

    default void onClicked(AccountInfo2 item) {
    }

    default void onDismissed(AccountInfo2 item) {
    }

    /** An item's details are being fetched (AccountIconCache.loadAccountInfo). */
    default void onStart(AccountInfo2 item) {
    }

    default void onSuccess(AccountInfo2 item) {
    }

    default void onFail(AccountInfo2 item) {
    }
}
