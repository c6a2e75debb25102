package com.tencent.mtt.base.account.fastlink;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * The fast links sent to the launcher as shortcuts, with the icon each was sent with.
 */
public class ShortcutStore {
    private final SparseArray<Bitmap> shortcuts = new SparseArray<Bitmap>();

    public synchronized void add(AccountInfo2 item, Bitmap icon) {
        shortcuts.put(item.id, icon);
    }

    public synchronized boolean contains(int id) {
        return shortcuts.indexOfKey(id) >= 0;
    }
}
