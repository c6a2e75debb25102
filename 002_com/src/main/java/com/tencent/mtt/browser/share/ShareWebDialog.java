/*
 * Full-screen dialog that loads one URL in a BrowserWebView, shows a progress dialog while pages
 * load, and intercepts share callback URLs and non-web URLs. onCreate builds the white root layout
 * and the web view. onStop destroys the web view and onStart rebuilds it, so a stop and start
 * cycle reloads the URL from the beginning. initWebView needs rootLayout to exist already.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ShareWebDialog extends Dialog {

	public String url;

	public ProgressDialog progressDialog;
	public BrowserWebView webView;
	public RelativeLayout rootLayout;
	public RelativeLayout webContainer;

	public ShareWebDialog(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar);
		this.url = url;
	}

	/**
	 * 初始化 Webview
	 */
	private void initWebView() {
		webContainer = new RelativeLayout(getContext());
		webView = new BrowserWebView(getContext());
		webView.initJsBridge();
		webView.setPageClient(new DefaultWebViewClient() {
			@Override
			public void onPageLoadProgress(BrowserWebView pView, String pUrl, int pProgress) {
				// The dialog's context may be a wrapper, so one layer is unwrapped to reach the
				// Activity. The progress dialog is dismissed only while that Activity is not
				// finishing, and this happens on the first progress call, whatever the progress
				// value is.
				Context c = ShareWebDialog.this.getContext();
				if (c instanceof ContextWrapper) {
					c = ((ContextWrapper) c).getBaseContext();
				}

				if (progressDialog != null && c instanceof android.app.Activity) {
					if (!((Activity) c).isFinishing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
            public void onPageStarted(BrowserWebView pView, String pUrl,
                    int pProgress, Bitmap pFavicon) {
				try {
					// A new cancelable progress dialog is shown only when none is showing; any
					// exception from showing it is swallowed, so loading continues without it.
					if (progressDialog == null || !progressDialog.isShowing()) {
						progressDialog = ProgressDialog.show(ShareWebDialog.this.getContext()
								, null, "加载中...", true, true);
					};
				} catch (Exception e) {
				}
			}
			
			// Returning true stops the web view from loading the URL. Share callback URLs close
			// the dialog and go to QQShareHandler, non-web URIs close it and open through the
			// intent handler, and web URLs load in place.
			@Override
			public boolean shouldOverrideUrlLoading(BrowserWebView view,
					String url) {
				//回调
				if (UrlUtils2.isShareCallbackUrl(url)) {
					ShareWebDialog.this.dismiss();
                    QQShareHandler.handleCallback(url);
				}
				//uri外链
				else if (!UrlUtils2.isWebUrl(url)) {
					ShareWebDialog.this.dismiss();
					BrowserEngine.getInstance().getIntentHandler().viewUri(url);
				}
				else {
					return false;
				}
				return true;
			};
			
		});
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		webView.loadUrl(url);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        webContainer.addView(webView, params);
        webContainer.setGravity(Gravity.CENTER);
        rootLayout.addView(webContainer, params);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Window features must be requested before content is added, and addContentView adds it
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.rootLayout = new RelativeLayout(getContext());
		rootLayout.setBackgroundColor(Color.WHITE);
		initWebView();
		addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The web view is null only after onStop, so the first start after onCreate rebuilds
		// nothing.
		if (webView == null) {
			rootLayout.removeView(webContainer);
			initWebView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (webView != null) {
			webContainer.removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
}
