package com.tencent.mtt.base.webview;

import android.content.DialogInterface;

import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * A page told about long presses in its BrowserWebView and the menu they open. The pages implement it under several
 * names for the same moments; LongClickController calls each, and each does nothing unless the page implements it.
 */
public interface LongClickListener {

    /** Something was long-pressed. */
    default void onHitTest(IX5WebViewBase.HitTestResult result) {
    }

    default void onHitTestResult(IX5WebViewBase.HitTestResult result) {
    }

    default void onLongPress(IX5WebViewBase.HitTestResult result) {
    }

    /** An image's address was found under the press. */
    default void onImageUrl(String imageUrl) {
    }

    default void onUrlChanged(String url) {
    }

    /** The long-press menu closed. */
    default void onMenuDismiss() {
    }

    default void dismissMenu() {
    }

    default void clearSelection() {
    }

    /** The page's selection overlay, or null. */
    default SelectionView getSelectionView() {
        return null;
    }

    default SelectionView getMenu() {
        return getSelectionView();
    }

    default ShareInfo getShareBundle() {
        return null;
    }

    default DialogInterface.OnCancelListener getCancelListener() {
        return null;
    }

    default DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }
}
