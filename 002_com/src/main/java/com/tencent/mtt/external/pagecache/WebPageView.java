/*
 * Provides a web view that serves as one child page inside a DelegatingPage. The constructor
 * routes page and navigation events to a single CachingWebViewClient, adds a selection view and a
 * video extension client, sets the background for night mode and registers four JavaScript bridges
 * over one shared client. Most BrowserPage calls map straight to the web view's own navigation,
 * paging and skin methods, while several are left empty or return fixed values. Full-screen video
 * requests hide the host's tab strip, which reappears once no video is full screen.
 */
package com.tencent.mtt.external.pagecache;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;

import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.WebViewExtensionClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridge;
import com.tencent.mtt.browser.jsbridge.PushJsApi;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.browser.x5.x5webview.X5JsExtensions;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashSet;

public class WebPageView extends BrowserWebView implements BrowserPage {

    /**
     * Container page that owns this view; it is used to hide or show the tab strip and to get a
     * share bundle, and is cleared in destroy.
     */
    DelegatingPage host = null;
    int index = -1;

    public WebPageView(Context context, DelegatingPage host, int index) {
        super(context);
        this.host = host;
        this.index = index;
        // callback is assigned first because the page client and the navigation listener are this
        // same object, and later methods read its pageDelegate.
        callback = new CachingWebViewClient(this,null);
        super.setPageClient (callback);
        super.setNavigationListener (callback);
        super.getContentView().setFocusableInTouchMode(true);
        super.createSelectionView(0);
        super.setChromeClientExtension(new VideoFullScreenClient());
        // Black in night mode, white otherwise; refreshSkin repeats this so that a skin change
        // updates it.
        super.getContentView().setBackgroundColor(BrowserEngine.getInstance().getLoader().isNightMode() ? Color.BLACK:Color.WHITE);

        // One JS-enabled client backs all four JavaScript interfaces below, which pages see as
        // x5mtt, mtt, push and qb_bridge.
        DelegatingWebClient jsClient = new DelegatingWebClient(this);
        jsClient.setJsEnabled(true);
        this.addJavascriptInterface (new X5JsExtensions (jsClient), "x5mtt");
        this.addJavascriptInterface (new JsBridge (jsClient), "mtt");
        this.addJavascriptInterface (new PushJsApi (jsClient), "push");
        this.addJavascriptInterface (new com.tencent.mtt.browser.jsbridge2.JsBridge (jsClient), "qb_bridge");
        // Applies the global text-size setting to this view when it is created.
        TabAppUtils.setTextSize(BrowserEngine.getInstance().getSettings().getTextSize(),this);
    }


    @Override
    public void back(boolean useAnim) {
        super.goBackPage();
    }

    @Override
    public void forward() {
        super.goForwardPage();
    }

    @Override
    public boolean can(int feature) {
        // Only feature 9 is supported; DelegatingPage.can forwards id 9 here, so the container
        // reports true for it whenever this view is current.
        switch (feature){
            case 9:
                return true;
        }
        return false;
    }

    @Override
    public boolean pageUp(boolean useAnim) {
        return super.pageUp(useAnim,0);
    }

    @Override
    public boolean pageDown(boolean useAnim) {
        return super.pageDown(useAnim,0);
    }

    @Override
    public String getRestoreUrl() {
        return super.getUrl();
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void refreshSkin() {
        // Updates the web view's own skin, then resets the content background for the current
        // night mode.
        super.updateSkin();
        super.getContentView().setBackgroundColor(BrowserEngine.getInstance().getLoader().isNightMode() ? Color.BLACK:Color.WHITE);
    }

    @Override
    public void onImageLoadConfigChanged() {
        // Reads the setting through the listener stored by setWebViewClient, then applies it only
        // when the view has settings.
        boolean loadIMg = TabAppUtils.isSettingEnabled(callback.pageDelegate);
        WebSettingsWrapper ext = super.getWebSettings();
        if(ext!=null){
            ext.setImageLoadEnabled(loadIMg);
        }
    }

    @Override
    public void onSkinChanged() {

    }

    @Override
    public void playAudio() {

    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void destroy() {
        // The web view is destroyed first, then the host reference is dropped and the callback
        // client released.
        super.destroy();
        host = null;
        callback.release();
    }

    /**
     * Stores the listener on the callback client, where onImageLoadConfigChanged reads it.
     */
    @Override
    public void setWebViewClient(PageEventListener client) {
        ( callback).pageDelegate = client;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }


    @Override
    public boolean needsGetureBackForwardAnimation(int gestureDirection, boolean pageOrImage) {
        return false;
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public ShareInfo getShareBundle() {
        return null;
    }
    /**
     * Created in the constructor and used as both the page client and the navigation listener.
     */
    public final CachingWebViewClient callback;

    /**
     * Long-click handler given to VideoFullScreenClient; selection calls go to this view's
     * selection view and do nothing when there is none, and sharing asks the host.
     */
    class WebViewCallbacks implements LongClickListener{

        @Override
        public void onImageUrl(String imgUrl) {
        }

        @Override
        public SelectionView getSelectionView() {
            return WebPageView.this.getSelectionView();
        }
        @Override
        public void clearSelection() {
            SelectionView view = getSelectionView();
            if (view != null) {
                view.clearSelection();
            }
        }
        @Override
        public void onHitTestResult(IX5WebViewBase.HitTestResult result) {
            SelectionView view = getSelectionView();
            if (view != null) {
                view.onHitTestResult(result);
            }
        }

        @Override
        public ShareInfo getShareBundle() {
            return host.getShareBundle();
        }

        public IX5WebView getWebView(){
            return WebPageView.this.getX5WebView();
        }

        @Override
        public DialogInterface.OnDismissListener getDismissListener() {
            // A new listener is created on each call; on dismiss it clears the text-field
            // long-press state of the X5 view, if there is one.
            return new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    IX5WebView webView = getWebView();
                    if(webView!=null){
                        webView.clearTextFieldLongPressStatus ();
                    }
                }
            };
        }

        @Override
        public DialogInterface.OnCancelListener getCancelListener() {
            // Cancelling does the same as dismissing.
            return new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    IX5WebView webView = getWebView();
                     if(webView!=null){
                         webView.clearTextFieldLongPressStatus ();
                     }
                }
            };
        }
    }

    @Override
    public Picture snapshotVisible(int percentstxt, int percentsimg, BrowserPage.SnapshotMode mode, int rule) {
        // Same recording as the container's snapshot: the view's current size, with the
        // percentage, mode and rule arguments unused.
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(getWidth(), getHeight()+0);
        canvas.save();
        canvas.translate(0, 0);
        draw(canvas);
        canvas.restore();
        picture.endRecording();
        return picture;
    }

    @Override
    public Picture snapshotWholePage(int percentstxt, int percentsimg, BrowserPage.SnapshotMode mode, int rule) {
        return snapshotVisible(percentstxt,percentsimg,mode,rule);
    }

    /**
     * Keeps the URLs of videos now in full screen and hides the host's tab strip while any remain.
     */
    class VideoFullScreenClient extends WebViewExtensionClient{

        HashSet<String> fullScreenVideos = new HashSet<String>();

        public VideoFullScreenClient() {
            // Passes this view and the long-click callbacks to the extension client.
            super(WebPageView.this, 4, new WebViewCallbacks());
        }

        @Override
        public void h5videoRequestFullScreen (String url) {
            // A set, so repeated requests for one URL count once; for example, request A, request
            // B, then exit A leaves {B}, and the tab stays hidden until B exits.
            fullScreenVideos.add(url);
            host.setTabHidden(true);
            super.h5videoRequestFullScreen(url);
        }

        @Override
        public void h5videoExitFullScreen (String url) {
            fullScreenVideos.remove(url);
            // keep the tab bar hidden while any video is still in full screen
            host.setTabHidden(!fullScreenVideos.isEmpty());
            super.h5videoExitFullScreen(url);
        }
    }
}
