/*
 * Default page callbacks shared by both engines; instances reach the engine through the
 * X5ViewClient or SystemViewClient adapters built in BrowserWebView.setPageClient. Most methods do
 * nothing, auth and SSL challenges are cancelled, and form resubmission is declined. Page start
 * and progress drive video sniffing on X5 and navigation notification on the system engine.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class DefaultWebViewClient {
    /**
     * When set, onPageStarted passes each page start to it before the engine-specific handling.
     */
    X5ViewClient delegate;

    public void onScaleChanged(BrowserWebView webView, float oldScale, float newScale) {
    }

    public void onReceivedError(BrowserWebView webView, int errorCode, String description, String failingUrl) {
    }

    /**
     * Sends the dontResend message, so a POST page is not submitted again.
     */
    public void onFormResubmission(BrowserWebView webView, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    public void onUnhandledKeyEvent(BrowserWebView webView, KeyEvent event) {
    }

    /**
     * Cancels every challenge, so by default a page that needs HTTP auth does not get credentials.
     */
    public void onReceivedHttpAuthRequest(BrowserWebView webView, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    /**
     * Cancels on every SSL error, so such a page does not load unless a subclass overrides this.
     */
    public void onReceivedSslError(BrowserWebView webView, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onPageCommit(BrowserWebView webView, String url) {
    }

    public void onReceivedLoginRequest(BrowserWebView webView, String realm, String account, String args) {
    }

    public void onLoadingStateChanged(BrowserWebView webView, String url, boolean loading) {
    }

    /**
     * Feeds progress to the sniffer only on X5, and only when the view has a videoHelper.
     */
    public void onPageLoadProgress(BrowserWebView webView, String url, int progress) {
        if ((webView.useX5Core) && (webView.videoHelper != null)) {
            webView.videoHelper.sniff(url, progress);
        }
    }

    /**
     * Resets the sniffer on X5. On the system engine this is where the navigation listener learns
     * of page changes, since only X5 has the history client from initWebView.
     */
    public void onPageStarted(BrowserWebView webView, String url, int progress, Bitmap favicon) {
        if (this.delegate != null) {
            this.delegate.notifyPageStarted(webView, url, favicon);
        }
        if (webView.useX5Core) {
            if (webView.videoHelper != null) {
                webView.videoHelper.reset(url, progress);
            }
        } else if (webView.navigationListener != null) {
            webView.navigationListener.onPageChanged(webView);
        }
    }

    public boolean shouldOverrideKeyEvent(BrowserWebView webView, KeyEvent event) {
        return false;
    }

    public void onCreateWindow(BrowserWebView webView, Message message1, Message message2) {
    }

    /**
     * Returns true only for an internal URL whose normalizeUrl result is empty by
     * StringUtils.isEmpty. An internal URL that normalizes to a non-empty string returns false, as
     * does any URL that is not internal.
     */
    public boolean shouldOverrideUrlLoading(BrowserWebView webView, String url) {
        boolean override = false;
        if (UrlUtils2.isInternalUrl(url)) {
            override = true;
            if ((url != null) && (!StringUtils.isEmpty(UrlDispatcher.normalizeUrl(url)))) {
                override = false;
            }
        }
        return override;
    }

    public WebResourceResponse shouldInterceptRequest(BrowserWebView webView, String url) {
        return null;
    }
}
