/*
 * Adapts android.webkit.WebViewClient callbacks to the X5-style DefaultWebViewClient for a
 * BrowserWebView that runs on the system WebView. Each override passes the owning BrowserWebView
 * in place of the system view. System handlers, errors and responses are wrapped in the X5
 * interfaces, which call back into them. Page start and finish are also turned into loading-state
 * and progress calls, which WebViewClient has no callbacks for.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/** Passes the system WebView's page callbacks to a BrowserWebView's DefaultWebViewClient. */
public class SystemViewClient extends WebViewClient {
    private final BrowserWebView webView;
    private final DefaultWebViewClient client;

    public SystemViewClient(BrowserWebView webView, DefaultWebViewClient client) {
        this.webView = webView;
        this.client = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The client learns that loading began before it receives onPageStarted.
        client.onLoadingStateChanged(webView, url, true);
        client.onPageStarted(webView, url, 0, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Progress is reported as 100 before loading is marked false, so the client sees a
        // finished load before the idle state.
        client.onPageLoadProgress(webView, url, 100);
        client.onLoadingStateChanged(webView, url, false);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The point where a navigation enters history is passed on as the page commit.
        client.onPageCommit(webView, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        client.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        client.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        client.onUnhandledKeyEvent(webView, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return client.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        client.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only the request's URL is passed on; its method, headers and frame or redirect details
        // are not.
        return client.shouldOverrideUrlLoading(webView, request.getUrl().toString());
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null from the client lets WebView load the URL itself. Otherwise the mime type,
        // encoding and data stream are copied into a system response that carries no status code
        // or headers.
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        return response == null ? null
                : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final android.webkit.HttpAuthHandler handler, String host, String realm) {
        // Each of the wrapper's three methods calls straight through to the system handler, so
        // credentials the client supplies answer the page's auth request.
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                handler.proceed(username, password);
            }

            @Override
            public void cancel() {
                handler.cancel();
            }

            @Override
            public boolean useHttpAuthUsernamePassword() {
                return handler.useHttpAuthUsernamePassword();
            }
        }, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
        // Both the handler and the error are wrapped, and the client decides the outcome by
        // calling proceed or cancel on the wrapper.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        }, new SslError() {
            // Each getter reads the system SslError when it is called, so the client sees the same
            // error code, URL and certificate.
            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }

            @Override
            public String getUrl() {
                return error.getUrl();
            }

            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

            @Override
            public boolean hasError(int code) {
                return error.hasError(code);
            }
        });
    }
}
