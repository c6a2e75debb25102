/*
 * Handles X5 web view extension callbacks for a BrowserWebView. It keeps the current activity's
 * screen on while a wake lock is held and adds flash views into the web view. It also toggles the
 * scroll bars around HTML5 video full screen, routes long presses and hit-test results to a
 * LongClickController, and asks whether to save a form password. The controller exists only when
 * X5 is enabled. release clears the web view reference, after which callbacks that need the view
 * do nothing.
 */
package com.tencent.mtt.base.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class WebViewExtensionClient extends ProxyWebChromeClientExtension implements View.OnLongClickListener {

	LongClickController longPressHandler = null;
	
	BrowserWebView webView = null;
	
	public WebViewExtensionClient(BrowserWebView webView, int mode) {
		this(webView, mode, null);
	}
	
	public WebViewExtensionClient(BrowserWebView webView, int mode, LongClickListener lcl) {
		this.webView = webView;
		if (webView.isX5Enabled()) {
			// Without X5 neither the controller nor the long-click listener is set, so onLongClick
			// returns false and hit-test results are not passed on.
			longPressHandler = new LongClickController(webView, mode, lcl);
    	    webView.getX5WebView().getView().setOnLongClickListener(this);
		}
    }
	
	public void release() {
		if (longPressHandler != null) {
			longPressHandler.release();
		}
		webView = null;
	}
	
	@Override
	public Context getApplicationContex() {
		return BrowserEngine.getInstance().getContext();
	}
	
	@Override
	public void acquireWakeLock() {
		super.acquireWakeLock();
		// The screen-on flag goes on the window of the current activity, and is skipped when there
		// is none or it is finishing.
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
        	activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
	
	@Override
	public void addFlashView(View view, ViewGroup.LayoutParams params) {
		super.addFlashView(view, params);
		// The view is added to the web view only while it is still held; after release only the
		// parent call runs.
		if (webView != null) {
			webView.addView(view, params);
		}
	}
	
	@Override
	public void releaseWakeLock() {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
        	// Clears the same flag that acquireWakeLock set, under the same activity checks.
        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

	@Override
	public void h5videoExitFullScreen(String url) {
		if (webView != null) {
			// Scroll bars hidden for full screen come back here, and the video player leaves full
			// screen whether or not the view is still held.
			webView.showScrollBars((byte) 1);
		}
		VideoPlayerManager.getInstance().leaveFullScreen(url);
	}

	@Override
	public void h5videoRequestFullScreen(String url) {
		if (webView != null) {
			webView.hideScrollBars((byte) 1);
		}
	}
	
	@Override
	public void onHitTestResultFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result) {
		if (view.isEditingMode()) {
			
		}
		
		// A result of type 9 puts the text field into long-press status before the controller
		// handles the long press on the content view.
		if (result.getType() == 9) {
			view.setTextFieldInLongPressStatus(true);
		}
		
		if (longPressHandler != null && webView != null) {
			longPressHandler.handleLongClick(webView.getContentView());
		}
	}
	
	@Override
	public void onHitTestResultForPluginFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result, Bundle extras) {
		if (longPressHandler != null && webView != null) {
			longPressHandler.handlePluginLongClick(webView.getX5WebView(), result, extras);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Reports the click as consumed only when a controller exists and its handler returns
		// true.
		return longPressHandler == null ? false : 
			longPressHandler.handleLongClick(v);
	}
	
	@Override
	public boolean onSavePassword(final String host, final String username, final String password, final boolean replace, final Message resumeMsg) {
		// The dialog needs a message to resume, a live view, its X5 view and a current activity.
		// If any is missing, false is returned and nothing is shown.
		if (resumeMsg != null && webView != null) {
			final IX5WebView x5WebView = webView.getX5WebView();
			if (x5WebView != null) {
				Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null) {
					new AlertDialog.Builder(activity)
							.setMessage(replace ? R.string.x5_save_replace_password_message
									: R.string.x5_save_password_message)
							.setPositiveButton(R.string.x5_save_password_remember,
									new DialogInterface.OnClickListener() {
							
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// "Remember" passes the password along with the resume
											// message.
											x5WebView.sendRememberMsg(host, username, password, resumeMsg);
											dialog.dismiss();
										}
										
							})
							.setNegativeButton(R.string.x5_save_password_notnow,
									new DialogInterface.OnClickListener() {
											
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// When replacing, "not now" only sends the resume
											// message; for a new entry it sends remember with a
											// null password.
											if (replace) {
												x5WebView.sendResumeMsg(host, username, password, resumeMsg);
											} else {
												x5WebView.sendRememberMsg(host, username, null, resumeMsg);
											}
											dialog.dismiss();
										}
									})
							.setCancelable(false)
							.create().show();
					// The dialog is not cancelable, so it closes only through one of its two
					// buttons, each of which hands resumeMsg back to the X5 view. Returning true
					// reports that the request is being handled.
					return true;
				}
			}
		}
		return false;
	}
}
