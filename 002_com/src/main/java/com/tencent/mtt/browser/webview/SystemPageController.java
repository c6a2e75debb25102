package com.tencent.mtt.browser.webview;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabController;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;

/**
 * A tab's page on Android's own WebView (BrowserWebView), used when the X5 page container cannot be made. It has no
 * native qb:// pages and none of the core's extras; everything else goes to the web view.
 */
public class SystemPageController extends FrameLayout implements TabController {
    private final BrowserTab tab;
    private final BrowserWebView webView;
    private final ToolbarModel toolbarModel;
    private int progress = 100;
    private boolean fullscreen;

    public SystemPageController(BrowserTab tab, byte tabType) {
        super(tab.getContext());
        this.tab = tab;
        this.webView = new BrowserWebView(tab.getContext());
        this.toolbarModel = new ToolbarModel(tab);
        addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Touches go to the web view as they are; nothing is taken for gestures. */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void restoreState(Bundle extra) {
        if (extra != null) {
            webView.restoreState(extra);
        }
    }

    @Override
    public void saveState(Bundle extra) {
        if (extra != null) {
            webView.saveState(extra);
        }
    }

    /** The action is an address (or a javascript: line) to load. */
    @Override
    public void onMenuAction(String action, byte autoHide) {
        openUrl(action);
    }

    @Override
    public void onMenuActionWithArgs(String action, byte autoHide, Bundle params) {
        openUrl(action);
    }

    @Override
    public void openUrl(String url) {
        if (url != null) {
            progress = 0;
            webView.loadUrl(url);
        }
    }

    @Override
    public void postData(String url, IPostDataBuf data) {
        progress = 0;
        webView.postUrl(url, data == null ? new byte[0] : data.toByteArray());
    }

    /** Shows a page made here: html in the given type and encoding. */
    @Override
    public void setHeader(String html, String mimeType, String encoding) {
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }

    @Override
    public void active() {
        webView.active();
    }

    @Override
    public void deactive() {
        webView.deactive();
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void onActivityPause() {
        webView.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        webView.onActivityResume();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
        progress = 100;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean isLoading() {
        return progress < 100;
    }

    @Override
    public void onImageLoadConfigChanged() {
        webView.onImageLoadConfigChanged();
    }

    /** A back press goes back in the page's history when it can; true when it did. */
    @Override
    public boolean consumeBack(boolean isLongPressed) {
        if (!isLongPressed && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void back(boolean taskOnFinish) {
        webView.back(taskOnFinish);
    }

    @Override
    public void forward() {
        webView.forward();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void reload() {
        progress = 0;
        webView.reload();
    }

    @Override
    public void setNightMode(boolean isProcessOnly) {
        webView.refreshSkin();
    }

    @Override
    public void onSkinChanged() {
        webView.onSkinChanged();
    }

    @Override
    public BrowserPage getCurrentPage() {
        return webView;
    }

    @Override
    public BrowserPage getMainPage() {
        return webView;
    }

    /** The system page shows no menu of its own. */
    @Override
    public void hideMenu() {
    }

    @Override
    public void setMenuShowing(boolean showing) {
    }

    @Override
    public void setSelectMode(boolean param) {
    }

    @Override
    public void setActiveFlag(boolean param) {
    }

    @Override
    public void setPageFocusable(boolean param) {
        webView.setFocusable(param);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean isPrivate() {
        return tab.isPrivate();
    }

    /** The system page has no native pages to attach. */
    @Override
    public void attachPage(BrowserPage page, int index) {
    }

    @Override
    public void setLayerState(boolean topMenu, int notShowing, int forbidden) {
    }

    @Override
    public void setLayerVisible(boolean visible, int type) {
    }

    @Override
    public void setFullscreen(boolean param) {
        fullscreen = param;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return webView.onTrackballEvent(event);
    }

    @Override
    public ToolbarModel getConfig() {
        return toolbarModel;
    }
}
