/*
 * Declares page-load callbacks as default methods. The defaults refuse form resubmission, HTTP
 * auth, bad certificates and redirect loops, intercept no request, and leave keys and URLs to the
 * view.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

/** Stand-in for the X5 web engine's IX5WebViewClient: page-load callbacks; each does nothing unless overridden. */
public interface IX5WebViewClient {

    default void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
    }

    default void onContentSizeChanged(IX5WebViewBase view, int contentWidth, int contentHeight) {
    }

    default void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    default void onLoadResource(IX5WebViewBase view, String url) {
    }

    default void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url) {
    }

    default void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType, String url, Bitmap favicon) {
    }

    default void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
    }

    default void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    default void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args) {
    }

    default void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    default void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {
    }

    default void onTooManyRedirects(IX5WebViewBase view, Message cancelMessage, Message continueMessage) {
        cancelMessage.sendToTarget();
    }

    default void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {
    }

    default WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        return null;
    }

    default boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        return false;
    }

    default boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return false;
    }
}
