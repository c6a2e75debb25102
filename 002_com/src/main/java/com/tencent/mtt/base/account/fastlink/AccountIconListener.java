package com.tencent.mtt.base.account.fastlink;

import android.graphics.Bitmap;

/**
 * Hears of a fast link's icon as AccountIconCache fetches it. ItemListenerHub sends onStarted,
 * onBitmapReady and onFinished; by default these reach the listener as onIconLoading and
 * onIconRequested, onIconLoaded (or onIconFailed without a bitmap) and onIconCached.
 */
public interface AccountIconListener {
    void onIconLoaded(AccountInfo2 item, Bitmap icon, int sequence);

    default void onStarted(AccountInfo2 item) {
        onIconLoading(item);
        onIconRequested(item);
    }

    default void onBitmapReady(AccountInfo2 item, Bitmap icon, int state) {
        if (icon == null) {
            onIconFailed(item);
        } else {
            onIconLoaded(item, icon, state);
        }
    }

    default void onFinished(AccountInfo2 item) {
        onIconCached(item);
    }

    default void onIconFailed(AccountInfo2 item) {
    }

    default void onIconLoading(AccountInfo2 item) {
    }

    default void onIconRequested(AccountInfo2 item) {
    }

    default void onIconCached(AccountInfo2 item) {
    }

    default void onItemChanged(AccountInfo2 item) {
    }

    default void onItemDeleted(AccountInfo2 item) {
    }
}
