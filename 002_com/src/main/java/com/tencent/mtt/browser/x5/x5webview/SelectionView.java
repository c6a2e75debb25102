package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The overlay that marks text being selected in a web page and carries the selection's menu. It stays hidden until a
 * selection starts (prepare, or a hit-test result with a point) and is placed by its host at the touched point.
 * Modes: 0 a tab page, 2 read mode, others the pages that embed a web view.
 */
public class SelectionView extends FrameLayout {

    /** The page that holds the overlay. */
    public interface SelectListener {
        /** Puts the overlay's top-left corner at the point. */
        void moveSelectionView(Point point);

        String getUrl();
    }

    public final SelectListener page;
    private final int mode;
    private IX5WebView webView;
    private boolean selecting;
    private IX5WebViewBase.HitTestResult lastResult;

    public SelectionView(Context context, SelectListener page, int mode) {
        super(context);
        this.page = page;
        this.mode = mode;
        setVisibility(View.GONE);
        switchSkin();
    }

    public int getMode() {
        return mode;
    }

    public void attachWebView(IX5WebView webView) {
        this.webView = webView;
    }

    public void setWebView(IX5WebView webView) {
        attachWebView(webView);
    }

    public IX5WebView getWebView() {
        return webView;
    }

    /** The overlay's size: as large as its menu needs. */
    public int getSelectionWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getSelectionHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getViewWidth() {
        return getSelectionWidth();
    }

    public int getViewHeight() {
        return getSelectionHeight();
    }

    public boolean isSelecting() {
        return selecting;
    }

    /** The last thing touched, or null. */
    public IX5WebViewBase.HitTestResult getHitTestResult() {
        return lastResult;
    }

    /** A selection starts: the overlay shows. */
    public void prepare() {
        selecting = true;
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /** Shows the selection's menu at the touched point. */
    public void showMenu(IX5WebViewBase.HitTestResult result) {
        lastResult = result;
        if (result == null) {
            return;
        }
        Point point = result.getHitTestPoint();
        if (point != null && page != null) {
            page.moveSelectionView(point);
        }
        prepare();
        requestLayout();
    }

    public void showHitTestMenu(IX5WebViewBase.HitTestResult result) {
        showMenu(result);
    }

    public void onHitTestResult(IX5WebViewBase.HitTestResult result) {
        showMenu(result);
    }

    public void onLongPress(IX5WebViewBase.HitTestResult result) {
        showMenu(result);
    }

    /** Drops the selection in the page and hides the overlay. */
    public void clearSelection() {
        selecting = false;
        lastResult = null;
        if (webView != null) {
            webView.clearTextFieldLongPressStatus();
        }
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void dismiss() {
        clearSelection();
    }

    public void reset() {
        clearSelection();
    }

    /** Takes the overlay off its parent. */
    public void remove() {
        clearSelection();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** A dim tint at night, none by day. */
    public void switchSkin() {
        boolean night = BrowserEngine.getInstance().getSkinManager().isNightMode();
        setBackgroundColor(night ? Color.argb(0x40, 0, 0, 0) : Color.TRANSPARENT);
    }
}
