/*
 * Adapts the X5 core's page callbacks to the browser's DefaultWebViewClient, replacing the X5 view
 * with the BrowserWebView given at construction. The constructor also stores itself in the
 * client's delegate field, giving the client a way back to this object. One such route is
 * notifyPageStarted, which passes a started page's address to the view's JavaScript bridge. Page
 * start and page finish are each reported as a pair of client calls rather than one.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

/** Passes the X5 web view's page callbacks to a BrowserWebView's DefaultWebViewClient. */
public class X5ViewClient extends X5ProxyWebViewClient {
    private final BrowserWebView webView;
    private final DefaultWebViewClient client;

    public X5ViewClient(WebViewWizardBase wizard, BrowserWebView webView, DefaultWebViewClient client) {
        super(wizard);
        this.webView = webView;
        this.client = client;
        // Set during construction, so the client's back reference points at the most recently
        // built X5ViewClient around it.
        client.delegate = this;
    }

    /** A page started: the page's JavaScript host learns its new address. */
    void notifyPageStarted(BrowserWebView view, String url, Bitmap favicon) {
        // Uses the view argument rather than the stored webView.
        view.getOrCreateJsBridge().updateUrl(url);
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType, String url, Bitmap favicon) {
        // Loading state goes to true before onPageStarted is reported; the X5 load types are not
        // passed on, and the client receives 0 as its third argument.
        client.onLoadingStateChanged(webView, url, true);
        client.onPageStarted(webView, url, 0, favicon);
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url) {
        // Progress is set to 100 before loading state drops to false, so a listener of both sees a
        // full bar before the load ends.
        client.onPageLoadProgress(webView, url, 100);
        client.onLoadingStateChanged(webView, url, false);
    }

    @Override
    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
        // A history update is what the client receives as the page commit; isReload is not passed
        // on.
        client.onPageCommit(webView, url);
    }

    @Override
    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {
        client.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        client.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {
        client.onUnhandledKeyEvent(webView, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        return client.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm) {
        client.onReceivedHttpAuthRequest(webView, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
        client.onReceivedSslError(webView, handler, error);
    }

    @Override
    public void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args) {
        client.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        // The client's answer decides whether the X5 core loads url itself.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        // A null from the client leaves the request to the X5 core's normal loading.
        return client.shouldInterceptRequest(webView, url);
    }
}
