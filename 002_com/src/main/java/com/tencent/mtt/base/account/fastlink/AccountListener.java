package com.tencent.mtt.base.account.fastlink;

/**
 * Hears of fast links added, removed and changed in SnapshotManager.
 */
public interface AccountListener {
    void onItemAdded(AccountInfo2 item);

    void onItemRemoved(AccountInfo2 item);

    void onItemUpdated(AccountInfo2 oldItem, AccountInfo2 newItem);

    void onItemChanged(AccountInfo2 item, String what);
}
