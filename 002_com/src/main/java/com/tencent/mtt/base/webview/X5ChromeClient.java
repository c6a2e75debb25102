/*
 * Adapts the X5 core's chrome callbacks to the browser's own client. Each override drops the X5
 * view argument and passes the BrowserWebView given at construction, with the other arguments, to
 * the matching DefaultWebChromeClient method. Where the callback has a return value, the client's
 * answer is returned. Nothing changes after construction, so one wrapper and one client serve
 * every callback of that view.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

/** Passes the X5 web view's UI callbacks to a BrowserWebView's DefaultWebChromeClient. */
public class X5ChromeClient extends X5ProxyWebChromeClient {
    /**
     * Handed to the client in place of the IX5WebViewBase argument, so the client works only with
     * browser-side views.
     */
    private final BrowserWebView webView;
    private final DefaultWebChromeClient client;

    /**
     * The wizard goes to X5ProxyWebChromeClient; the view and client are kept for forwarding and
     * must not be null, since every override calls the client directly.
     */
    public X5ChromeClient(WebViewWizardBase wizard, BrowserWebView webView, DefaultWebChromeClient client) {
        super(wizard);
        this.webView = webView;
        this.client = client;
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        client.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        client.onReceivedTitle(webView, title);
    }

    @Override
    public void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {
        client.onReceivedIcon(webView, icon);
    }

    @Override
    public void onCloseWindow(IX5WebViewBase window) {
        client.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The client's boolean is handed back to the X5 core unchanged, together with resultMsg,
        // so the client decides whether a new window opens.
        return client.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        // The client's return value and the JsResult pass through unchanged, so the client decides
        // whether the dialog is handled.
        return client.onJsAlert(webView, url, message, result);
    }

    @Override
    public boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        return client.onJsConfirm(webView, url, message, result);
    }

    @Override
    public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result) {
        return client.onJsPrompt(webView, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        return client.onJsBeforeUnload(webView, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // No view is passed on here, as the X5 callback supplies none.
        return client.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        client.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        client.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationStartUpdating(ValueCallback<Location> locationCallback, ValueCallback<Bundle> errorCallback) {
        // The X5 name onGeolocationStartUpdating maps to the client's getCurrentLocation; both
        // callbacks are given to the client to answer.
        client.getCurrentLocation(locationCallback, errorCallback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        client.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // This overload goes to the client's matching overload, keeping requestedOrientation.
        client.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onHideCustomView() {
        client.onHideCustomView();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean multiple) {
        // The accept type, capture and multiple flags pass unchanged, and the client receives
        // uploadFile to report the chosen Uris.
        client.openFileChooser(uploadFile, acceptType, capture, multiple);
    }
}
