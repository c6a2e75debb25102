/*
 * Receives the web engine's page events for one X5PageContainer and passes them on to the owning
 * tab, history, video sniffing, dialogs and browser-wide checks. onPageStarted and onPageFinished
 * both store the URL and load types in the fields that needNotifyLoadingStatus reads, so each sets
 * them before calling it. onPageFinished also compares the new URL with the previous one to tell
 * the container whether the URL changed. Navigation requests go either to UrlDispatcher or to
 * SecurityRecord. HTTP auth requests use stored credentials or fall back to a dialog, and SSL
 * errors always go to a dialog.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import android.graphics.Bitmap;
import android.os.Message;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.WebDialogHelper;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.browser.toolbar2.FastPageController;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.mtt.browser.video.episode.EpisodeDataStore;
import com.tencent.mtt.browser.video.sniff.SniffCache;
import com.tencent.mtt.browser.video.sniff.SniffCache.SniffItem;
import com.tencent.mtt.browser.video.sniff.SniffController;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import java.util.ArrayList;

public class X5WebViewClient extends InputMethodWebViewClient {

    private static final String TAG = "X5WebViewClient";

    private final X5PageContainer mX5Webview;

    private String mCurrentURL;

    private int mLoadType;

    private int mBackforwardLoadType;

    private CommonDialog mDownloadDlg;

    public SniffController mVideoDetector = null;


    public X5WebViewClient(X5PageContainer x5webview) {
        super(x5webview.getWebView());
        mX5Webview = x5webview;
        // The sniff controller is built once here from the container's web view and is reset on
        // every page start.
        mVideoDetector = new SniffController(mX5Webview.getWebViewOrNull());
    }

    void addHistory(String title, String url) {
        BrowserEngine.getInstance().getBookmarkHelper().addRecord(title, url);
    }

    public boolean needNotifyLoadingStatus() {
        return (mBackforwardLoadType == 0 || (1 != mLoadType && 2 != mLoadType))
                && 3 != mLoadType
                && 11 != mLoadType
                && (mCurrentURL == null || (!mCurrentURL.startsWith("qb://")
                && !mCurrentURL.startsWith("tencent://") && !mCurrentURL
                .startsWith("file://")));

    }

    @Override
    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        WebDialogHelper.showFormResubmissionDialog(dontResend, resend);
    }

    final Runnable resetAndRefreshFastPageRunnable = new Runnable() {
        @Override
        public void run() {
            resetAndRefreshFastPage();
        }
    };


    @Override
    public void onPageFinished(IX5WebViewBase view, int loadType, int backforwardLoadType, final String url) {
        mLoadType = loadType;
        mBackforwardLoadType = backforwardLoadType;

        // The previous URL is taken before it is overwritten; onPageLoadEnded gets true only when
        // the URL changed.
        String prevUrl = this.mCurrentURL;
        this.mCurrentURL = url;
        if (StringUtils.isStringEqual(prevUrl, mCurrentURL))
            mX5Webview.onPageLoadEnded(false);
        else
            mX5Webview.onPageLoadEnded(true);

        // History is skipped while private browsing is on. The write runs on RoutineDaemon2, and
        // the title is read here so the posted task records the title as it is now.
        if (needNotifyLoadingStatus() && !BrowserEngine.getInstance().getSettings().isPrivateBrowsingEnabled()) {
            final String title = view.getTitle();
            RoutineDaemon2.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    addHistory(title, url);
                }

            });
        }
        // A back/forward type of 2 leaves the container's page URL unchanged.
        if (2 != mBackforwardLoadType) {
            mX5Webview.onPageUrlChanged(url);
        }
        // notify
        mX5Webview.owningTab.onPageLoaded(mX5Webview, url);
        // 视频嗅探
        mVideoDetector.sniff(url, loadType);

        BrowserEngine.getInstance().scheduleMemoryCheck();

        // The delayed check is scheduled only if the container flagged that an HTTP load started.
        if (mX5Webview.httpLoadStarted) {
            BrowserEngine.getInstance().scheduleDelayedCheck();
        }

        if (mX5Webview.getWebView().getAutoPlayFlag()) {
            // When the web view's auto-play flag is set, the stored AutoPlayVideo episode URL, if
            // any, is loaded next.
            String episodeUrl = EpisodeDataStore.getValue("AutoPlayVideo");
            if (episodeUrl != null)
                mX5Webview.loadUrl(episodeUrl);
        }
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, int loadType, int backforwardLoadType, final String url, Bitmap icon) {
        super.onPageStarted(view, loadType, backforwardLoadType, url, icon);
        mCurrentURL = url;
        mLoadType = loadType;
        mBackforwardLoadType = backforwardLoadType;

        // The sniffer restarts for every new page, before either branch below runs.
        mVideoDetector.reset(mCurrentURL, mLoadType);

        if (needNotifyLoadingStatus()) {
            // Pending events are cleared unless the back/forward type is 2, and then the page is
            // attached to the tab.
            if (2 != mBackforwardLoadType) {
                mX5Webview.clearPendingEvents(mCurrentURL);
            }
            mX5Webview.owningTab.attachPage(mX5Webview, url, icon);
        } else if (3 == mLoadType) {
            // Load type 3 instead reloads the tab manager's current window.
            BrowserEngine.getInstance().getTabManager().getCurrentWindow().reload();
        }

        if ((null != mX5Webview.getWebView()))
            mX5Webview.getWebView().clearTextEntry();

        mX5Webview.hideProgress(url);

        // The dialog with id 8 and any open find dialog are closed on every page start.
        DialogRouter.getInstance().dismissDialog(8);
        if (FindDialog.getInstance() != null) {
            FindDialog.getInstance().hide();
        }
    }

    @Override
    public void onReceivedError(IX5WebViewBase view, int errorCode, String s, String message) {
        super.onReceivedError(view, errorCode, s, message);
        mX5Webview.owningTab.onReceivedError(mX5Webview, errorCode, s, message);

        // Progress is stopped and saved only if it was visible.
        if (mX5Webview.progressVisible) {
            mX5Webview.stopProgressAndSave();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler,
                                          final String host, final String realm) {
        String username = null;
        String password = null;
        // Stored credentials are used only when the handler allows it and exactly two strings come
        // back. Anything else, including a null username or password, falls through to the auth
        // dialog.
        if (handler.useHttpAuthUsernamePassword() && view != null) {
            final String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }
        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            mX5Webview.showHttpAuthDialog(handler, host, realm, null, null, null, 0);
        }
    }


    @Override
    public void onReceivedSslError(IX5WebViewBase webView,
                                   SslErrorHandler handler, SslError error) {
        // The handler and the error are wrapped before being passed to the shared SSL dialog
        // helper.
        WebDialogHelper.showSslErrorDialog(mX5Webview, new WebDialogHelper.SslErrorHandlerWrapper(handler),
                new WebDialogHelper.SslErrorWrapper(error));
    }

    void resetAndRefreshFastPage() {
        FastPageController fastpage = BrowserEngine.getInstance().getFastPageController();
        // Unsuspends the fast-page controller, then has it recompute its visibility.
        fastpage.setSuspended(false);
        fastpage.updateVisibility();
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                                            final String url) {
        // Stays true for a null URL. It turns false only on the security-check path, where
        // SecurityRecord takes over. Dispatch needs a non-empty normalized URL that does not
        // start with "faketel:" in any case.
        boolean isLoadUrl = true;
        if (url != null) {
            if (!StringUtils.isEmpty(UrlDispatcher.normalizeUrl(url)) && !url.toLowerCase().startsWith("faketel:")) {

                // URLs that need a security check go to SecurityRecord and return false. All
                // others go to UrlDispatcher, and true is returned.
                if (!UrlUtils2.needsSecurityCheck(url)) {
                    UrlDispatcher.dispatchUrl(url, false);
                } else {
                    SecurityRecord.checkUrl(view, url);
                    isLoadUrl = false;
                }
            }
        }
        return isLoadUrl;
    }

    /**
     * An empty detector list leaves the shared cache untouched. Otherwise the cache is cleared
     * (stopActiveTab with fullstop), the items are added, and the active tab shows them again.
     */
    public void showDetectedVideo() {
        ArrayList<SniffItem> list = mVideoDetector.items;

        if (list.size() > 0) {
            SniffCache.stopActiveTab(mX5Webview.getWebViewOrNull(), BrowserEngine.getInstance(), true);
            for (int i = 0; i < list.size(); i++) {
                SniffCache.addItem(list.get(i));
            }
            SniffCache.applyToActiveTab(mX5Webview.getWebViewOrNull(), BrowserEngine.getInstance(), true, false);
        }


    }

}
