/*
 * Turns a long press in a BrowserWebView into the context menu that the WebContextMenuHandler base
 * shows, and gives that base the web view, page and night-mode state it asks for. Each press takes
 * a hit-test result and stores it in lastResult. It then reports the result to the
 * LongClickListener before the menu opens. release() closes the menu and drops the web view and
 * the listener. After that, the methods that use them do nothing, return null or, for the hit
 * test, fall back to lastResult.
 */
package com.tencent.mtt.base.webview;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.x5webview.WebContextMenuHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The long-press menu of a BrowserWebView: it asks the web view what was pressed, tells the page (LongClickListener)
 * and shows the context menu. The mode is the caller's menu kind (0 a plain page, 1 news, 2 read mode, 7 a novel).
 */
public class LongClickController extends WebContextMenuHandler {
    /**
     * Cleared by release(). Every use checks it for null, so calls made after release leave the
     * page alone.
     */
    private BrowserWebView webView;
    private final int mode;
    private LongClickListener listener;
    /**
     * Set by both entry points. getHitTestResult returns it when no X5 view can be reached, and
     * release() does not clear it.
     */
    private IX5WebViewBase.HitTestResult lastResult;

    public LongClickController(BrowserWebView webView, int mode, LongClickListener listener) {
        this.webView = webView;
        this.mode = mode;
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    /** A long press on the view: the page is told, then the menu opens. False when there is nothing to show. */
    public boolean handleLongClick(View view) {
        // This goes through getHitTestResult, so once the X5 view is gone the previous press's
        // result is used again, and the method returns false only if there has never been one.
        IX5WebViewBase.HitTestResult result = getHitTestResult();
        if (result == null) {
            return false;
        }
        lastResult = result;
        // The page is told about the press before showContextMenu runs.
        onHitTest(result);
        return showContextMenu(view, result);
    }

    /** A long press on a plug-in's content (a video or flash object). */
    public boolean handlePluginLongClick(IX5WebView x5WebView, IX5WebViewBase.HitTestResult result, Bundle extras) {
        // The plug-in path uses the result its caller passes in instead of asking the web view,
        // and anchors the menu on the plug-in's own view.
        if (result == null || x5WebView == null) {
            return false;
        }
        lastResult = result;
        onHitTest(result);
        return showContextMenu(x5WebView.getView(), result);
    }

    public void release() {
        // Any open menu is dismissed before the references are dropped.
        dismissMenu();
        webView = null;
        listener = null;
    }

    @Override
    public void onHitTest(IX5WebViewBase.HitTestResult result) {
        // The same result goes to all three callbacks. LongClickListener makes each one a no-op by
        // default, so a page only needs to implement one of them.
        if (listener != null) {
            listener.onHitTest(result);
            listener.onHitTestResult(result);
            listener.onLongPress(result);
            // A URL is read for every press but reported only for an image or a linked image. For
            // example, an img inside a link gives SRC_IMAGE_ANCHOR_TYPE and onImageUrl fires,
            // while a plain text link does not.
            String imageUrl = getHitTestUrl(result);
            if (imageUrl != null && (result.getType() == IX5WebViewBase.HitTestResult.IMAGE_TYPE
                    || result.getType() == IX5WebViewBase.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                listener.onImageUrl(imageUrl);
            }
        }
    }

    @Override
    public IX5WebViewBase.HitTestResult getHitTestResult() {
        IX5WebView x5 = getWebView();
        // With the view released, this returns the last stored result rather than null.
        return x5 == null ? lastResult : x5.getHitTestResult();
    }

    @Override
    public IX5WebView getWebView() {
        return webView == null ? null : webView.getX5WebView();
    }

    @Override
    public Point getLastTouchPoint() {
        IX5WebView x5 = getWebView();
        return x5 == null ? null : x5.getSinglePressPoint();
    }

    @Override
    public void refreshState() {
        if (webView != null) {
            webView.invalidateContent();
        }
    }

    @Override
    public byte getSourceType() {
        return (byte) 0;
    }

    @Override
    public boolean isNightMode() {
        return BrowserEngine.getInstance().getSkinManager().isNightMode();
    }

    @Override
    public void reloadImagesIfNeeded() {
        if (webView != null) {
            // This only switches automatic image loading on; it never switches it back off.
            webView.getWebSettings().setLoadsImagesAutomatically(true);
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void setNightMode(boolean nightMode) {
        if (webView != null) {
            webView.applyNightMode(nightMode);
        }
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
    }

    @Override
    public void openUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public ShareInfo createShareData() {
        // The page's own share data comes first. Otherwise title and URL come from the web view,
        // and null is returned only when both are unavailable.
        ShareInfo info = listener == null ? null : listener.getShareBundle();
        if (info == null && webView != null) {
            info = new ShareInfo();
            info.setTitle(webView.getTitle());
            info.setUrl(webView.getUrl());
        }
        return info;
    }

    @Override
    public DialogInterface.OnCancelListener getOnCancelListener() {
        return listener == null ? null : listener.getCancelListener();
    }

    @Override
    public DialogInterface.OnDismissListener getOnDismissListener() {
        // The listener is captured now, so the returned handler still reaches the page even if
        // release() clears the field before the dialog closes.
        final LongClickListener page = listener;
        final DialogInterface.OnDismissListener own = page == null ? null : page.getDismissListener();
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The page's own dismiss listener runs first. The page is then told through both
                // onMenuDismiss and dismissMenu.
                if (own != null) {
                    own.onDismiss(dialog);
                }
                if (page != null) {
                    page.onMenuDismiss();
                    page.dismissMenu();
                }
            }
        };
    }
}
