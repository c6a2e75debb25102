/*
 * Serves as the JsBridgeHost for a YiyaNativePage: it sends JavaScript URLs into the page and
 * moves page-state changes onto the main thread. ready, lockWin and notifyUnlock only post a
 * message, and handleMessage on the main looper turns each message into addScene, lockWinDelay or
 * notifyUnlock on the page. The getters return null or 0, and several host methods do nothing.
 */
package com.tencent.mtt.external.yiya.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

public class YiyaJsHelper extends JsBridgeHost implements Handler.Callback {

    private static final int READY            = 1;

    private static final int LOCK_WIN         = 2;

    private static final int NOTIFY_UNLOCK_WIN = 3;

    private YiyaNativePage  iWebView;

    /**
     * Package-visible so that WebCardJsExtensions can read its height.
     */
    BrowserWebView webViewUI;

    Handler handler;

    public YiyaJsHelper(YiyaNativePage iWebView, BrowserWebView webViewUI) {
        this.iWebView = iWebView;
        this.webViewUI = webViewUI;
        // The main looper makes page calls run on the UI thread, even when the posting method was
        // called from another thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public String getUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public void setSniffVideoInfo(String refer, int videoId, String posterUrl, String videoTitle) {
    }

    public String getUserAgent() {
        return null;
    }

    /**
     * Ignores empty URLs. When both targets exist, the page wins, and the web view is used only
     * when the page is null.
     */
    public void loadUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            if (iWebView != null) {
                iWebView.loadUrl(url);
            } else if (webViewUI != null) {
                webViewUI.loadUrl(url);
            }
        }
    }

    public void doReloadMeta(String metaJs) {
    }

    public float getWebViewScale() {
        return 0;
    }

    public void ready(){
        handler.sendEmptyMessage(READY);
    }


    public void lockWin(){
        handler.sendEmptyMessage(LOCK_WIN);
    }

    public void notifyUnlock(){
        handler.sendEmptyMessage(NOTIFY_UNLOCK_WIN);
    }

    /**
     * Each message calls the page only when it is not null. The method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
        case READY:
            if(iWebView != null)
                iWebView.addScene();
            break;
        case LOCK_WIN:
            if(iWebView != null)
                iWebView.lockWinDelay();
            break;
        case NOTIFY_UNLOCK_WIN:
            if(iWebView != null)
                iWebView.notifyUnlock();
            break;
        }        
        return false;
    }
}
