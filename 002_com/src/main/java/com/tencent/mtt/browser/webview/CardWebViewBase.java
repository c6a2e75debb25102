package com.tencent.mtt.browser.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge.SysJsBridge;

/**
 * The browser's base over Android's own WebView: pausing and resuming page work, night-mode darkening ("solar"),
 * card mode (a page shown inside a home-screen card) and the page's JavaScript host.
 */
public class CardWebViewBase extends WebView {
    /** Set once destroy() ran; the view must not be used after that. */
    protected boolean destroyed;
    private boolean cardMode = true;
    private boolean pageSolarEnabled = true;
    private JsBridgeHost webPage;

    public CardWebViewBase(Context context) {
        super(context);
    }

    /** True while the page is shown inside a home-screen card rather than as a whole page. */
    public boolean isCardMode() {
        return cardMode;
    }

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    /** The part of the view the page shows in, or null for all of it. */
    protected Rect getVisibleRect() {
        return null;
    }

    public void pauseWebWork() {
        if (!destroyed) {
            onPause();
        }
    }

    public void resumeWebWork() {
        if (!destroyed) {
            onResume();
        }
    }

    /** Whether the page is darkened in night mode. */
    public void setPageSolarEnabled(boolean enabled) {
        pageSolarEnabled = enabled;
        refreshSkin();
    }

    /** Applies the current skin: a dark background at night when darkening is on. */
    public void refreshSkin() {
        if (destroyed) {
            return;
        }
        boolean night = BrowserEngine.getInstance().getSkinManager().isNightMode();
        setBackgroundColor(night && pageSolarEnabled ? Color.BLACK : Color.WHITE);
        invalidate();
    }

    /** The page's JavaScript host, made on first use. */
    public JsBridgeHost getWebPage() {
        if (webPage == null) {
            webPage = new SysJsBridge(this);
        }
        return webPage;
    }

    /** The address to reload the page from: the current entry's original address, else its address. */
    public String getRestorableUrl() {
        WebBackForwardList list = copyBackForwardList();
        WebHistoryItem item = list.getCurrentItem();
        if (item != null && item.getOriginalUrl() != null) {
            return item.getOriginalUrl();
        }
        return getUrl();
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (webPage != null) {
            webPage.release();
            webPage = null;
        }
        super.destroy();
    }
}
