/*
 * Adapts android.webkit.WebChromeClient callbacks to the X5-style DefaultWebChromeClient, so one
 * client class serves a BrowserWebView on the system WebView too. Each override hands the client
 * the owning BrowserWebView in place of the system view. Where the types differ, it wraps the
 * system result, callback or message in the X5 type, which forwards back to the system object.
 * Return values come straight from the client, except in onShowFileChooser, which always claims
 * the request.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

/** Passes the system WebView's UI callbacks to a BrowserWebView's DefaultWebChromeClient. */
public class SystemChromeClient extends WebChromeClient {
    /**
     * Passed to the client in place of the WebView argument that each system callback receives.
     */
    private final BrowserWebView webView;
    private final DefaultWebChromeClient client;

    public SystemChromeClient(BrowserWebView webView, DefaultWebChromeClient client) {
        this.webView = webView;
        this.client = client;
    }

    /**
     * Both methods call through to the system result, so the client settles a JS alert, confirm or
     * before-unload dialog by calling confirm or cancel on this wrapper.
     */
    private static JsResult wrap(final android.webkit.JsResult result) {
        return new JsResult() {
            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        };
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        client.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        client.onReceivedTitle(webView, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        client.onReceivedIcon(webView, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        client.onReceivedTouchIconUrl(webView, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        client.onRequestFocus(webView);
    }

    @Override
    public void onCloseWindow(WebView window) {
        client.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return client.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
        return client.onJsAlert(webView, url, message, wrap(result));
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
        return client.onJsConfirm(webView, url, message, wrap(result));
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
        return client.onJsBeforeUnload(webView, url, message, wrap(result));
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final android.webkit.JsPromptResult result) {
        // A separate adapter rather than wrap(), because a prompt also needs confirm(String) to
        // hand back the text the user typed.
        return client.onJsPrompt(webView, url, message, defaultValue, new JsPromptResult() {
            @Override
            public void confirm(String value) {
                result.confirm(value);
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        });
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
        // The level is matched by constant name, so ERROR maps to the X5 ERROR. valueOf throws
        // IllegalArgumentException for any name the X5 enum lacks.
        return client.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(), message.lineNumber(),
                ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name())));
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The method reference gives the client the X5 callback type, while its answer still
        // reaches the system callback's invoke.
        client.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        client.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onShowCustomView(View view, final CustomViewCallback callback) {
        // When the client hides the custom view through its callback, onCustomViewHidden is called
        // on the system callback.
        client.onShowCustomView(view, callback::onCustomViewHidden);
    }

    @Override
    public void onHideCustomView() {
        client.onHideCustomView();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return client.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return client.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // The system's getVisitedHistory request reaches the client as onGetVisitedHistory.
        client.onGetVisitedHistory(callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        String[] types = params.getAcceptTypes();
        client.openFileChooser(filePathCallback, types != null && types.length > 0 ? types[0] : "",
                params.isCaptureEnabled() ? "*" : "", params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        // Returning true tells WebView the request was taken, which leaves answering
        // filePathCallback to the client.
        return true;
    }
}
