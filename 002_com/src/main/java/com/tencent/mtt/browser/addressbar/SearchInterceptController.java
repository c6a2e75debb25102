/*
 * Decides whether a search tip panel should appear over a result page, and drives that panel, the
 * tab's button state and a dimming mask. startIntercept records the keyword and search type, and
 * onPageLoadStart resets the flags and listens for the first drawn frame. That frame or
 * onUrlLoaded calls handleKeyword, which either publishes only an alternate button or loads the
 * tip into a SuggestionPanel and polls refreshPanel until the panel's own page is ready. The panel
 * reports its slide animation back through onProgress, onShown and onHidden, which redraw the mask
 * and register the panel's bounds with FullscreenManager.
 */
package com.tencent.mtt.browser.addressbar;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.Releasable;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class SearchInterceptController implements Releasable,
		SuggestionPanel.PanelListener, ToolbarModel.Listener,
		FullscreenManager.StateListener, RotateScreenManager2.OrientationListener, IX5WebViewBase.PictureListener {
	/**
	 * Set by startIntercept or resumeIntercept; handleKeyword and onKeywordChanged act only on
	 * keywords that match it, ignoring case.
	 */
	public String keyword;
	ToolbarModel addressBar;

	SuggestionPanel suggestionPanel;
	/**
	 * A tip is shown only when its shownTypes holds this value, and addType is what puts it there;
	 * it stays -1 until an intercept starts.
	 */
	int searchType = -1;

	int maskColor = ResourceHelper.getColor(R.color.func_text_shadow);
	float progress;
	/**
	 * Set by startIntercept and cleared in onUrlLoaded; while it is set, the first content frame
	 * calls handleKeyword.
	 */
	boolean pending = false;
	boolean pageLoaded = false;
	/**
	 * Set by resumeIntercept so that the next onUrlLoaded skips handleKeyword.
	 */
	boolean resultLoaded = false;
	boolean pendingShow = false;
	/**
	 * Becomes true once the panel's web page finishes loading; each path that calls loadItem
	 * clears it first, so refreshPanel waits for the new content.
	 */
	boolean immediate = false;
	/**
	 * Set when the address bar detaches; while it is set, handleKeyword publishes only the
	 * alternate button.
	 */
	boolean aborted = false;

	FrameLayout maskLayer;
	Drawable maskDrawable;
	boolean maskVisible = false;

	SearchEngineManager2 searchSettings = BrowserEngine
			.getInstance().getToolbarManager();

	BrowserTab container;

	/**
	 * Reset to -1 on every onUrlLoaded, so a mode given to setInterceptMode affects addType only
	 * until the next URL load.
	 */
	int interceptMode = -1;

	boolean interceptEnabled;

	static String TAG = "InterceptSearchController";

	/**
	 * Message 0 is the panel refresh poll; onDetach removes any queued one.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshPanel();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Publishes button text and type to the tab under state code 4; notifyAltButton uses code 5,
	 * and sendDismiss uses code -1 with no data.
	 */
	private void showButton(String title, int type) {
		Bundle bd = new Bundle();
		bd.putString("btnText", title);
		bd.putInt("btnType", type);
		container.setStateData((byte) 4, bd);
	}

	/**
	 * Linear scan of shownTypes; a null info yields false.
	 */
	private boolean hasType(SearchEngineManager2.TipsInfo info, int searchType) {
		if (info != null) {
			for (int i = 0; i < info.shownTypes.size(); i++) {
				if (info.shownTypes.get(i) == searchType) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * handleKeyword, canIntercept and resumeIntercept all require this mark, so the modes excluded
	 * below keep the panel from ever appearing for that intercept; a type already present is not
	 * added twice.
	 */
	private void addType(SearchEngineManager2.TipsInfo info, int type) {
		if (!hasType(info, type)) {

			// these intercept modes never record the type as shown
			if (interceptMode == 2 || interceptMode == 3 || interceptMode == 5
					|| interceptMode == 6 || interceptMode == 7)
				return;
			info.shownTypes.add(type);
		}
	}

	private void notifyAltButton(String title, int type) {
		Bundle bd = new Bundle();
		bd.putString("btnText", title);
		bd.putInt("btnType", type);
		container.setStateData((byte) 5, bd);
	}

	/**
	 * The panel is shown only for the current keyword, and only when its tips have no result,
	 * carry HTML and are marked for searchType; any other case hides it. If the tips are invalid,
	 * text input is active, the intercept was aborted or the page has not loaded, only the
	 * alternate button is published.
	 */
	private void handleKeyword(String keyword) {

		if (keyword == null) {
			setPanelVisible(false);
			return;
		}

		SearchEngineManager2.TipsInfo info = searchSettings
				.getTipsInfo(keyword);

		if (info == null) {
			setPanelVisible(false);
			return;
		}

		if (keyword.equalsIgnoreCase(this.keyword) && !info.hasResult
				&& !TextUtils.isEmpty(info.tipText)
				&& info.shownTypes.contains(searchType)) {
			if (!info.valid
					|| AddressBarController.getInstance().isInputActive()
					|| aborted || !pageLoaded) {
				notifyAltButton(info.title, info.tipType);
				setPanelVisible(false);
				return;
			}

			// Tip types 2 and 4 each report a behavior code once; other types report nothing.
			if (info.tipType == 2) {
				StatManager3.getInstance().reportBehaviorOnce(
						"H168");
			} else if (info.tipType == 4) {
				StatManager3.getInstance().reportBehaviorOnce(
						"H169");
			}

			if (suggestionPanel == null) {
				ensurePanel();
			}

			attachPanel();
			// Cleared before loadItem so that refreshPanel waits for this content's onPageReady
			// instead of showing the earlier page.
			immediate = false;
			suggestionPanel.loadItem(info);
			showButton(info.title, info.tipType);
			refreshPanel();

		} else {
			setPanelVisible(false);
			return;
		}

	}

	/**
	 * Checks the tips against the searchType field, not a parameter, so the keyword and the type
	 * must come from the same intercept.
	 */
	private boolean canIntercept(String keyword) {

		SearchEngineManager2.TipsInfo info = searchSettings
				.getTipsInfo(keyword);
		if (info == null) {
			return false;
		}

		if (TextUtils.isEmpty(info.tipText) || !info.shownTypes.contains(searchType)) {
			return false;
		}

		return true;
	}

	private boolean hasSearchItem(String keyword) {
		return searchSettings.getTipsInfo(keyword) != null;
	}

	/**
	 * Runs again on each page start, rereading the tab's ToolbarModel and registering this object
	 * as its listener.
	 */
	private void bindAddressBar() {
		addressBar = container.getState();
		addressBar.addListener(this);
	}

	/**
	 * Creates the panel lazily on first show and adds it to the tab; attachPanel re-adds it after
	 * onUrlLoaded has pulled it out.
	 */
	private void ensurePanel() {
		if (suggestionPanel == null) {
			suggestionPanel = new SuggestionPanel(container
					.getContext());
			suggestionPanel.setListener(this);
			container.addView(suggestionPanel);
		}
	}

	private void sendDismiss() {
		container.setStateData((byte) -1, null);
	}

	@Override
	public void onProgress(float p) {
		progress = p;
		if (p >= 0) {
			updateMask();
		}
	}

	/**
	 * Registers with three engine listener sources that onDetach unregisters; the enabled flag is
	 * read once here and is not refreshed.
	 */
	public SearchInterceptController(BrowserTab container) {
		this.container = container;
		bindAddressBar();
		BrowserEngine.getInstance().getPluginFactoryHolder().addListener(this);
		BrowserEngine.getInstance().getSettingsLoader().addListener(this);
		BrowserEngine.getInstance().getSettingManager().addListener(this);

		this.interceptEnabled = BrowserEngine.getInstance().getUserSettings().isSearchInterceptEnabled();
	}

	public void setInterceptMode(int mode) {
		interceptMode = mode;
	}

	/**
	 * Clearing pageLoaded makes handleKeyword wait for the first content frame or URL load. A
	 * keyword with no tips hides the panel and clears the tab state at once.
	 */
	public void startIntercept(int type, String keyword) {
		this.pending = true;
		this.pageLoaded = false;
		this.keyword = keyword;
		this.searchType = type;

		if (hasSearchItem(keyword)) {
			addType(searchSettings.getTipsInfo(keyword), type);
		} else {
			setPanelVisible(false);
			sendDismiss();
		}
	}

	/**
	 * Every new page starts with the panel hidden and the tab state cleared; pendingShow lets the
	 * coming onUrlLoaded run handleKeyword. The picture listener is set only for X5 pages that
	 * already have a web view.
	 */
	public void onPageLoadStart(BrowserPage page, String url) {

		pendingShow = true;

		bindAddressBar();

		setPanelVisible(false);

		sendDismiss();

		this.pageLoaded = false;
		this.aborted = false;
		if (page instanceof X5PageContainer
				&& ((X5PageContainer) (page)).getWebViewOrNull() != null) {
			((X5PageContainer) (page)).getWebViewOrNull()
					.setPictureListener(this);
		}

	}

	public void onUrlLoaded(String url) {
		pending = false;
		pageLoaded = true;
		interceptMode = -1;
		if (!resultLoaded && pendingShow) {
			handleKeyword(keyword);
		}

		if (suggestionPanel != null) {
			if (TextUtils.isEmpty(url) || url.startsWith("qb://")
					|| container.isHomePage2()) {
				if (suggestionPanel.getParent() != null) {
					((ViewGroup) suggestionPanel.getParent())
							.removeViewInLayout(suggestionPanel);
				}
			}
		}

		maskVisible = false;
		resultLoaded = false;
		pendingShow = false;
	}

	/**
	 * Passing true does not show the panel: SuggestionPanel.setShown(true) starts the slide-down,
	 * which ends with the panel gone and onHidden called. Passing false hides it at once and drops
	 * the mask; with no panel yet, nothing happens.
	 */
	void setPanelVisible(boolean visible) {
		if (suggestionPanel != null) {
			suggestionPanel.setShown(visible);
			if (!visible) {
				removeMask();
			}
		}
	}

	public void attachPanel() {
		if (suggestionPanel != null) {
			if (suggestionPanel.getParent() == null) {
				container.addView(suggestionPanel);
			}
		}
	}

	/**
	 * Drops this type's tips, unregisters the three listener sources, cancels any queued refresh
	 * poll and destroys the panel's web view.
	 */
	public void onDetach(int type) {
		searchSettings.removeTipsFor(type);
		BrowserEngine.getInstance().getPluginFactoryHolder().removeListener(this);
		BrowserEngine.getInstance().getSettingsLoader().removeListener(this);

		BrowserEngine.getInstance().getSettingManager().removeListener(this);

		handler.removeMessages(0);
		if (suggestionPanel != null)
			suggestionPanel.releaseWebView();
	}

	/**
	 * Restores an intercept for a result page that is already loaded: the tip is preloaded into an
	 * existing panel and only the alternate button is published, while the panel stays hidden.
	 * Nothing changes when the type was never marked or the tips already have a result.
	 */
	public void resumeIntercept(int type, String query) {
		resultLoaded = true;
		pageLoaded = true;
		aborted = false;

		keyword = query;
		searchType = type;

		if (canIntercept(query)) {
			SearchEngineManager2.TipsInfo info = searchSettings
					.getTipsInfo(query);

			if (!hasType(info, type) || info.hasResult) {
				return;
			}

			notifyAltButton(info.title, info.tipType);
			if (suggestionPanel != null) {
				immediate = false;
				suggestionPanel.loadItem(info);
			}

			setPanelVisible(false);
		} else {
			setPanelVisible(false);
			sendDismiss();
		}

	}

	@Override
	public void onAttached(ToolbarModel addressBar) {

	}

	/**
	 * When the model's flags differ from its scrollX and the keyword has tips, marks the intercept
	 * aborted and starts the panel's slide-down.
	 */
	@Override
	public void onDetached(ToolbarModel addressBar) {
		if (addressBar.flags != addressBar.scrollX) {
			if (hasSearchItem(keyword)) {
				aborted = true;
				setPanelVisible(true);
			}
		}
	}

	/**
	 * The argument must be non-null; keywords other than the current one are ignored.
	 */
	public void onKeywordChanged(String keyword) {
		if (keyword.equalsIgnoreCase(this.keyword)) {
			handleKeyword(this.keyword);
		}

	}

	public void onInterceptCleared(int type, String query) {

	}

	public boolean isEnabled() {
		return interceptEnabled;
	}

	/**
	 * If the tip has an enabled URL, it opens in a tab. Otherwise the click toggles: a visible
	 * panel slides away, while a hidden one loads the tip, polls until ready and turns on the
	 * mask, which then fades in with the slide progress through onProgress.
	 */
	public void onButtonClick() {
		if (!canIntercept(keyword))
			return;

		SearchEngineManager2.TipsInfo info = searchSettings
				.getTipsInfo(keyword);

		if (info.enabled && !TextUtils.isEmpty(info.url)) {
			BrowserEngine.getInstance().getTabManager()
					.openUrl(info.url, (byte) 39);
		} else {

			if (suggestionPanel != null && suggestionPanel.isPanelVisible()) {
				setPanelVisible(true);
			} else {
				if (info.tipType == 2) {
					StatManager3.getInstance().reportBehaviorOnce(
							"H168");
				} else if (info.tipType == 4) {
					StatManager3.getInstance().reportBehaviorOnce(
							"H169");
				}
				if (suggestionPanel == null) {
					ensurePanel();
				}

				attachPanel();
				immediate = false;
				suggestionPanel.loadItem(info);
				refreshPanel();
				maskVisible = true;
			}

		}
	}

	/**
	 * For example, if the panel page becomes ready at 200 ms, the polls at 80 and 160 ms
	 * reschedule and the one at 240 ms shows the panel with animation.
	 */
	void refreshPanel() {
		if (suggestionPanel != null) {
			// until the page is ready, retry shortly instead of showing
			if (!immediate) {
				handler.sendEmptyMessageDelayed(0, 80);
			} else {
				suggestionPanel.showPanel(true);
			}
		}
	}

	/**
	 * Removes the blocked rectangle built from the panel's current bounds, in the same way onShown
	 * builds the one it adds.
	 */
	@Override
	public void onHidden() {
		notifyAltButton("", -1);
		progress = 0;
		removeMask();
		Rect rect = new Rect(suggestionPanel.getLeft(),
				suggestionPanel.getTop(), suggestionPanel.getRight(),
				suggestionPanel.getBottom());
		FullscreenManager.getInstance().removeBlockedRect(rect);
	}

	@Override
	public void onShown() {
		progress = 1;
		showButton("", -1);

		Rect rect = new Rect(suggestionPanel.getLeft(),
				suggestionPanel.getTop(), suggestionPanel.getRight(),
				suggestionPanel.getBottom());
		FullscreenManager.getInstance().addBlockedRect(rect);

	}

	/**
	 * Lets the next queued refreshPanel show the panel instead of rescheduling itself.
	 */
	@Override
	public void onPageReady() {
		immediate = true;

	}

	void removeMask() {
		if (maskLayer != null) {
			if (maskLayer.getParent() != null) {
				((ViewGroup) maskLayer.getParent()).removeView(maskLayer);
			}
		}
	}

	/**
	 * Alpha is progress times half of 255: progress 1 gives (int) 127.5 = 127, and progress 0.5
	 * gives 63. The overlay is created once and covers the tab. It takes every touch and starts
	 * the panel's slide-down, and it stays beneath the panel because the panel is brought to the
	 * front after each add.
	 */
	void updateMask() {
		if (maskVisible) {

			if (maskLayer == null) {

				maskDrawable = ResourceHelper
						.getDrawable(R.drawable.viewflipper_mask);

				maskLayer = new FrameLayout(container.getContext()) {

					@Override
					protected void dispatchDraw(Canvas canvas) {
						super.dispatchDraw(canvas);
						canvas.drawColor(ColorUtils.setAlpha(maskColor,
								(int) (progress * 255 * 0.5f)));
					};

					@Override
					public boolean onTouchEvent(MotionEvent ev) {
						setPanelVisible(true);
						return true;
					}

				};
			}

			if (maskLayer.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);

				params.gravity = Gravity.TOP;
				params.topMargin = 0;
				container.addView(maskLayer, params);

				container.bringChildToFront(suggestionPanel);
			}

			maskLayer.invalidate();

		} else {
			removeMask();
		}
	}

	public void resetPanel() {
		if (suggestionPanel != null) {
			suggestionPanel.reloadContent();
		}
	}

	/**
	 * When state bit 0x80 or 0x10 is set, a visible panel is hidden without animation, and the
	 * blocked rectangle is removed even if the panel was already hidden.
	 */
	@Override
	public void onChanged(Window window, int states) {

		if ((states & 0x80) != 0
				|| (states & 0x10) != 0) {
			if (suggestionPanel != null && suggestionPanel.isPanelVisible()) {
				setPanelVisible(false);
				notifyAltButton("", -1);
			}
			if (suggestionPanel != null) {
				Rect rect = new Rect(suggestionPanel.getLeft(),
						suggestionPanel.getTop(), suggestionPanel.getRight(),
						suggestionPanel.getBottom());
				FullscreenManager.getInstance().removeBlockedRect(rect);
			}
		}

	}

	@Override
	@Deprecated
	public void onNewPicture(IX5WebViewBase p1, Picture p2,
			boolean containPlugin) {
	}

	/**
	 * Posting moves the work onto the handler's thread; clearing the listener afterwards means
	 * only the first such frame counts.
	 */
	@Override
	public void onNewPictureIfHaveContent(IX5WebViewBase p1, Picture p2) {
		// the first frame with content counts as the page being loaded
		handler.post(new Runnable() {
			@Override
			public void run() {
				pageLoaded = true;
				if (pending) {
					aborted = false;
					handleKeyword(keyword);
				}
			}
		});
		p1.setPictureListener(null);
	}

	/**
	 * Republishes the tip button for the current keyword: state 4 while the panel is visible, the
	 * alternate state otherwise.
	 */
	@Override
	public void release() {
		if (suggestionPanel != null && canIntercept(keyword)) {
			SearchEngineManager2.TipsInfo info = searchSettings
					.getTipsInfo(keyword);

			if (suggestionPanel.isPanelVisible()) {
				showButton(info.title, info.tipType);
			} else {
				notifyAltButton(info.title, info.tipType);
			}
		}
	}

	/**
	 * After 100 ms, an attached mask is re-added with fresh full-size layout parameters, and the
	 * button state is reset.
	 */
	@Override
	public void onOrientationChanged(Activity activity,
			int orientation) {
		if (maskLayer != null && maskLayer.getParent() != null) {
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					removeMask();
					updateMask();
					showButton("", -1);
				}
			}, 100L);
		}
	}
}
