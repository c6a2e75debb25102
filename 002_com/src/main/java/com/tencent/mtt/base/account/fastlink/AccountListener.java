package com.tencent.mtt.base.account.fastlink;

/**
 * Hears of fast links added, removed and changed in SnapshotManager, and of the account the links
 * belong to. SnapshotManager sends onItemAdded, onItemRemoved, onItemUpdated(old, new) and
 * onItemChanged; by default these also reach a listener under the narrower names it may use
 * (a removal as onItemDeleted; an update as onItemUpdated(item), onItemUpdate, onItemChanged(old,
 * new), and onItemTitleChanged, onItemTextChanged or onItemMoved when that is what changed).
 */
public interface AccountListener {
    default void onItemAdded(AccountInfo2 item) {
    }

    default void onItemRemoved(AccountInfo2 item) {
        onItemDeleted(item);
    }

    default void onItemUpdated(AccountInfo2 oldItem, AccountInfo2 newItem) {
        onItemUpdated(newItem);
        onItemChanged(oldItem, newItem);
        if (!com.tencent.common.utils.StringUtils.isStringEqual(oldItem.title, newItem.title)) {
            onItemTitleChanged(newItem, newItem.title);
        }
        if (!com.tencent.common.utils.StringUtils.isStringEqual(oldItem.text, newItem.text)) {
            onItemTextChanged(newItem, newItem.text);
        }
        if (oldItem.order != newItem.order) {
            onItemMoved(newItem);
        }
    }

    default void onItemChanged(AccountInfo2 item, String what) {
    }

    default void onItemDeleted(AccountInfo2 item) {
    }

    default void onItemUpdated(AccountInfo2 item) {
        onItemUpdate(item);
    }

    default void onItemUpdate(AccountInfo2 item) {
    }

    default void onItemChanged(AccountInfo2 oldItem, AccountInfo2 newItem) {
    }

    default void onItemReplaced(AccountInfo2 item, AccountInfo2 by) {
    }

    default void onItemTitleChanged(AccountInfo2 item, String title) {
    }

    default void onItemTextChanged(AccountInfo2 item, String text) {
    }

    default void onItemMoved(AccountInfo2 item) {
    }

    default void onItemSynced(AccountInfo2 item) {
    }

    default void onItemHidden(AccountInfo2 item) {
    }

    default void onItemShown(AccountInfo2 item) {
    }

    default void onLoginChanged(AccountInfo2 account) {
    }

    default void onAccountSwitched(AccountInfo2 account, AccountInfo2 oldAccount) {
    }

    default void onLoginFailed(AccountInfo2 account, String info) {
    }

    default void onLogoutSuccess(AccountInfo2 account) {
    }
}
