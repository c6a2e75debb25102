/*
 * Supplies default handling for a BrowserWebView's page callbacks; a subclass can override any
 * method and keep these defaults for the rest. Most callbacks do nothing or return false or null.
 * JavaScript alert, confirm and prompt go to JsDialogs, and storage quota requests are answered at
 * once. Geolocation prompts open on the current activity, location requests go to the browser
 * engine's data storage, and file choosing goes to FileChooserHelper.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.GeolocationPromptHelper;
import com.tencent.mtt.browser.x5.x5webview.FileChooserHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

public class DefaultWebChromeClient {
	
	public void onCloseWindow(BrowserWebView window) {
	}

	public boolean onCreateWindow(BrowserWebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return false;
	}

	public void onReceivedIcon(BrowserWebView view, Bitmap ico) {
	}

	public void onReceivedTitle(BrowserWebView view, String title) {
	}

	public void onProgressChanged(BrowserWebView view, int newProgress) {
	}

	public void onRequestFocus(BrowserWebView view) {
	}
	
	public void onReceivedTouchIconUrl(BrowserWebView view, String url,
			boolean precomposed) {
	}
	
	/**
	 * Hands back the current quota unchanged, so the app cache limit does not grow. With quota 8
	 * MB and requiredStorage 10 MB, the quota stays at 8 MB.
	 */
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }
	
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // The prompt opens on whatever activity FunctionWindowManager reports as current, with the
        // engine's callback wrapped so the helper can answer it.
        GeolocationPromptHelper.showPrompt(FunctionWindowManager.getInstance().getCurrentActivity(),
                origin, new GeolocationPromptHelper.CallbackWrapper(callback));
    }
	
	public void onGeolocationPermissionsHidePrompt() {
    }

	public void getCurrentLocation(ValueCallback<Location> locationCallback, ValueCallback<Bundle> errorCallback) {
		// Both callbacks go to the engine's data storage, which reports either a location or an
		// error bundle through them.
		BrowserEngine.getInstance().getDataStorage().startLocating(locationCallback, errorCallback);
	}
	
	public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean isMulti) {
		//open default file chooser if not override
        FileChooserHelper.openFileChooser(null, uploadFile, acceptType, capture, isMulti);
    }
	
	public void onGetVisitedHistory(ValueCallback<String[]> callback) {
	}
	
	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
	}

	 public void onShowCustomView(View view,int requestedOrientation, 
			  IX5WebChromeClient.CustomViewCallback callback) {
	 }

	public void onHideCustomView() {
		
	}

	/**
	 * Each JavaScript dialog callback returns whatever JsDialogs returns, using the view's context
	 * to load strings and build the dialog.
	 */
	public boolean onJsAlert(BrowserWebView view, String url, String message,
			JsResult result) {
		return JsDialogs.showJsAlert(view.getContext(), url, message, result);
	}

	public boolean onJsBeforeUnload(BrowserWebView view, String url,
			String message, JsResult result) {
		return false;
	}

	public boolean onJsConfirm(BrowserWebView view, String url, String message,
			JsResult result) {
		return JsDialogs.showJsConfirm(view.getContext(), url, message, result);
	}

	public boolean onJsPrompt(BrowserWebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// The X5 web view object is passed on, not this BrowserWebView. JsDialogs runs "mtt:"
		// bridge calls only when that object is an X5PageContainer, and cancels them otherwise.
		return JsDialogs.handleJsPrompt(view.getContext(), view.getX5WebView(), url, message, defaultValue, result);
	}
	
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

	public Bitmap getDefaultVideoPoster() {
		return null;
	}

	public View getVideoLoadingProgressView() {
		return null;
	}
	
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize,
			long totalUsedQuota, QuotaUpdater quotaUpdater) {
		// Grants the page's estimated size as the new quota. With currentQuota 1 MB and
		// estimatedSize 3 MB, the database may grow to 3 MB.
		quotaUpdater.updateQuota(estimatedSize);
	}
	
	public boolean isDialogEnabled() {
		return true;
	}
}
