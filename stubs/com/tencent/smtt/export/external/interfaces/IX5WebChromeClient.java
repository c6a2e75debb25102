/*
 * Every method has a default body here, unlike the X5 SDK, whose interface declares them abstract
 * for the implementing class to fill.
 */
package com.tencent.smtt.export.external.interfaces;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

/** Stand-in for the X5 web engine's IX5WebChromeClient: browser-UI callbacks of a page; each does the plain default unless overridden. */
public interface IX5WebChromeClient {

    /** Told to leave a custom (fullscreen) view. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }

    default void onCloseWindow(IX5WebViewBase window) {
    }

    default boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    default boolean onCreateWindow(IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    default void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    default void onGeolocationPermissionsHidePrompt() {
    }

    default void onGeolocationStartUpdating(ValueCallback<Location> locationCallback, ValueCallback<Bundle> errorCallback) {
    }

    default void onGeolocationStopUpdating() {
    }

    default void onHideCustomView() {
    }

    default boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    default boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default void onProgressChanged(IX5WebViewBase view, int newProgress) {
    }

    default void onReceivedTitle(IX5WebViewBase view, String title) {
    }

    default void onReceivedIcon(IX5WebViewBase view, android.graphics.Bitmap icon) {
    }

    default void onShowCustomView(View view, CustomViewCallback callback) {
    }

    default void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    }

    default void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean multiple) {
        // Answers the chooser at once with null, meaning no file picked; a null uploadFile throws
        // here.
        uploadFile.onReceiveValue(null);
    }
}
