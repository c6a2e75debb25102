/*
 * Hosts the tip HTML in a web view inside a FrameLayout that sits below the address bar, and
 * slides it in and out by scrolling its content with a FlingScroller. state is -1 when idle, 0
 * while sliding to the shown position and 1 while sliding away. computeScroll advances the scroll
 * and reports one minus scroll over height through onProgress; on completion it calls onShown or
 * onHidden. Every link clicked inside the tip opens in a browser tab rather than in the panel.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.uifw2.base.ui.draw.FlingScroller;

public class SuggestionPanel extends FrameLayout {
	public static byte kind = 0;

	int state = -1;

	int headerHeight;

	int itemHeight;

	SearchEngineManager2.TipsInfo currentItem;

	private FlingScroller scroller;

	PanelListener listener;

	boolean dragging = false;

	Interpolator overshoot = new OvershootInterpolator(1.1f);

	BrowserWebView webView;

	Context context;

	FrameLayout webContainer;

	AccelerateDecelerateInterpolator accelerate = new AccelerateDecelerateInterpolator();

	/**
	 * Scrolls over 250 ms from the full height to a rest offset of three item heights, with
	 * overshoot. For example, a height of 600 and an item height of 50 end at 150, where
	 * onProgress reports 1 - 150/600 = 0.75.
	 */
	private void slideUp() {
		setVisibility(View.VISIBLE);
		state = 0;
		lastState = 0;
		scroller.interpolator = overshoot;
		scroller.startScroll(0, getHeight(), 0, -(getHeight() - 3 * itemHeight),
				250);
		postInvalidate();
	}

	/**
	 * Scrolls a further full height from the current offset; when the scroll finishes,
	 * computeScroll hides the panel.
	 */
	private void slideDown() {
		setVisibility(View.VISIBLE);
		state = 1;
		scroller.interpolator = accelerate;
		scroller.startScroll(0, getScrollY(), 0, getHeight(), 250);

		postInvalidate();
	}

	public SuggestionPanel(Context context) {
		super(context);

		this.context = context;

		headerHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.n8);
		itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.n3);

		initViews();
		initLayoutParams();
	}

	/**
	 * When no params exist, builds full-width, top-aligned params of fixed height, and applies
	 * them only when the top margin must change to the address bar's height.
	 */
	private void initLayoutParams() {
		LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ResourceHelper.getDimensionPixelOffset(R.dimen.amf),
					Gravity.TOP);
		}

		if (lp.topMargin != getTopOffset()) {
			lp.topMargin = getTopOffset();
			setLayoutParams(lp);
		}

	}

	private int getTopOffset() {
		return AddressBarController.getInstance().getBarHeight();
	}

	public void reloadContent() {
		webView.getWebSettings()
				.setSkinMode(BrowserEngine.getInstance().getTabsController().getSkinMode());
		webView.invalidate();
	}

	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Null items and items without tip HTML are ignored, which leaves the previous content and
	 * currentItem in place.
	 */
	public void loadItem(SearchEngineManager2.TipsInfo item) {
		if (item != null && !TextUtils.isEmpty(item.tipText)) {

			currentItem = item;
			webView.loadDataWithBaseURL(null, item.tipText, "text/html",
					"utf-8", null);
		}
	}

	/**
	 * A GONE panel ignores both calls, and true starts the slide-down only when idle, so repeated
	 * calls during an animation do nothing.
	 */
	public void setShown(boolean shown) {
		if (getVisibility() != View.GONE) {
			if (shown) {
				if (state == -1) {
					slideDown();
				}
			} else {
				setVisibility(View.GONE);
			}
		}
	}

	void initViews() {
		scroller = new FlingScroller(context, overshoot);

		webView = new BrowserWebView(context);
		webView.getWebSettings().setDatabasePath(SettingsPaths.getPath(0));
		webView.getWebSettings().setJavaScriptEnabled(true);
		DefaultWebViewClient pageClient = new DefaultWebViewClient() {

			@Override
			public void onPageLoadProgress(BrowserWebView webview, String url, int progress) {

				// Only a finished load signals readiness, which the controller waits for before
				// showing the panel.
				if (listener != null && progress >= 100) {
					listener.onPageReady();
				}
				super.onPageLoadProgress(webview, url, progress);
			}

			@Override
			public boolean shouldOverrideUrlLoading(BrowserWebView webview,
					String url) {
				// Returning true keeps the panel on the tip while the link opens in a tab.
				BrowserEngine.getInstance().getTabManager()
						.openUrl(url, (byte) 39);
				return true;
			}

		};
		webView.setPageClient(pageClient);

		webContainer = new FrameLayout(context);

		addView(webContainer);

		webContainer.addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Starts GONE, so setShown ignores the panel until showPanel or the scroller makes it
		// visible.
		setVisibility(View.GONE);

	}

	int lastState = -1;

	/**
	 * Acts only when idle and not already visible at the rest offset of three item heights; an
	 * animated show slides up, and otherwise the panel jumps straight to that offset.
	 */
	public void showPanel(boolean animated) {
		if (state == -1 && (getScrollY() != 3 * itemHeight || getVisibility() != View.VISIBLE)) {
			AddressBarController.getInstance()
					.showAddressBarFor(4096);
			if (animated) {
				slideUp();
			} else if (state == -1) {
				if (getScrollY() != 3 * itemHeight) {
					scrollTo(0, 3 * itemHeight);
				}
				initLayoutParams();
				setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean isPanelVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * state is reset to -1 before showPanel(false) and setShown(false) because both act only when
	 * idle. showPanel then snaps to the rest offset, and setShown hides the panel.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			dragging = false;
			if (getVisibility() == View.GONE) {
				setVisibility(View.VISIBLE);
			}
			scrollTo(0, scroller.getCurrY());
			if (listener != null) {
				float percentage = (float) Math.abs(scroller.getCurrY())
						/ getHeight();
				listener.onProgress(1 - percentage);

			}
			invalidate();
		} else {
			if (state != -1) {
				switch (state) {
				case 0:
					state = -1;
					showPanel(false);
					if (listener != null) {
						listener.onShown();
					}
					break;
				case 1:
					state = -1;
					setShown(false);
					if (listener != null) {
						listener.onHidden();
					}
					break;
				}
			}
		}
		super.computeScroll();
	}

	public static interface PanelListener {
		public void onShown();

		public void onHidden();

		public void onPageReady();

		public void onProgress(float progress);
	}

	public void releaseWebView() {
		webView.destroy();
	}
}
