/*
 * Every method here has a default body, unlike the X5 SDK, whose interface declares them abstract
 * and leaves each to the implementing class.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.util.HashMap;

/** Stand-in for the X5 web engine's IX5WebChromeClientExtension: the engine's extra UI callbacks; each does the plain default unless overridden. */
public interface IX5WebChromeClientExtension {

    default void acquireWakeLock() {
    }

    default void releaseWakeLock() {
    }

    default void addFlashView(View view, ViewGroup.LayoutParams params) {
    }

    default void requestFullScreenFlash() {
    }

    default void exitFullScreenFlash() {
    }

    default Context getApplicationContex() {
        return null;
    }

    default void h5videoRequestFullScreen(String url) {
    }

    default void h5videoExitFullScreen(String url) {
    }

    default boolean onAddFavorite(IX5WebViewExtension view, String title, String url, JsResult result) {
        return false;
    }

    default void onAllMetaDataFinished(IX5WebViewExtension view, HashMap<String, String> metaData) {
    }

    default void onBackforwardFinished(int step) {
    }

    default void onHitTestResultFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result) {
    }

    default void onHitTestResultForPluginFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result, Bundle extra) {
    }

    default boolean onPageNotResponding(Runnable retry) {
        return false;
    }

    default void onPrepareX5ReadPageDataFinished(IX5WebViewExtension view, HashMap<String, String> pageData) {
    }

    default void onPromptNotScalable(IX5WebViewExtension view) {
    }

    default void onPromptScaleSaved(IX5WebViewExtension view) {
    }

    default boolean onSavePassword(String host, String username, String password, boolean replace, Message resumeMsg) {
        return false;
    }

    default void onX5ReadModeAvailableChecked(HashMap<String, String> pageData) {
    }
}
