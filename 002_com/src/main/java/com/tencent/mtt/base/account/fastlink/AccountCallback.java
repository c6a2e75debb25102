package com.tencent.mtt.base.account.fastlink;

/**
 * Hears what happens to a fast link on screen: shown, clicked, dismissed.
 */
public interface AccountCallback {
    default void onShown(AccountInfo2 item) {
    }

    default void onClicked(AccountInfo2 item) {
    }

    default void onDismissed(AccountInfo2 item) {
    }
}
