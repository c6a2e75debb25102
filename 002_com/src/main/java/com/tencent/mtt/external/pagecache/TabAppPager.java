/*
 * Shows a light app as a row of titled tabs, each backed by a lazily created web page or reader
 * page, and serves as both the view pager's adapter and the host page's page provider. loadParams
 * reads the app id, start tab and an optional start URL, builds tabs from the cached app entry,
 * then asks for an update whose reply comes back through the main-thread MessageHandler and
 * rebuilds the tabs. Pages are created in instantiateItem, reloaded or rebuilt on tab change, and
 * saved to per-tab bundles and destroyed when memory is released. PageListener turns the active
 * page's load events into host-level started and loaded events.
 */
package com.tencent.mtt.external.pagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.external.lightapp.LightAppManager;
import com.tencent.mtt.external.lightapp.LightAppManager2.LaunchParams;
import com.tencent.mtt.external.news.article.ReadContainer;
import com.tencent.mtt.external.news.article.SummaryReaderView;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TabAppPager extends PagerAdapter implements TabPagerLayout.OnTabChangeListener {

	/**
	 * Set once by the constructor. It receives the adapter, the tab-change listener and the page
	 * provider, and it is also the host that page events are reported for.
	 */
	DelegatingPage host = null;
	/**
	 * Host-level listener set through TabAppCallback.setWebViewClient2; it may still be null when
	 * pages are created.
	 */
	PageEventListener webViewClient = null;

	int appId = -1;
	/**
	 * Tab requested by the launch URL. It is used while activeIndex is negative or out of range.
	 */
	int tabIndex = 0;
	/**
	 * Start URL from the launch URL. It is consumed once, by the first page created at tabIndex.
	 */
	String pendingUrl = null;

	MessageHandler handler = new MessageHandler();

	final ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	private static final Paint measurePaint = new Paint();
	/**
	 * Host width that tabWidth was computed for; a width change forces getTabWidth to recompute.
	 */
	private int cachedWidth = 0;
	/**
	 * Shared padding added to every tab's own text width; 0 means not yet computed.
	 */
	private int tabWidth = 0;
	/**
	 * Tab the user is on, or -1 after loadParams until setTabs or onTabChanged sets it.
	 */
	int activeIndex = -1;

	public final DelegatingPage.PageProvider callback = new TabAppCallback();
	final PageListener pageListener = new PageListener();

	/**
	 * Kind 1 asks a reader page for its page URL and kind 2 for its summary restore URL. Any other
	 * page, any other kind, or an empty result falls back to page.getUrl(). A null page gives "".
	 */
	static String getPageUrl(BrowserPage page, int kind) {
		String url;
		if (page == null) {
			url = "";
		} else {
			url = "";
			if (page instanceof ReadContainer) {
				switch (kind) {
				case 1:
					url = ((ReadContainer) page).getPageUrl();
					break;
				case 2:
					BrowserPage page2 = ((ReadContainer) page).getHostPage();
					if (page2 instanceof SummaryReaderView) {
						String restoreUrl = ((SummaryReaderView) page2)
								.buildRestoreUrl();
						url = restoreUrl;
					}
					break;
				}
			}
			if (StringUtils.isEmpty(url)) {
				url = page.getUrl();
			}
		}
		return url;
	}

	/**
	 * Stores the page's URL under "__url", and for web views their state, so instantiateItem can
	 * later rebuild the page. A reused bundle is cleared first so no stale state survives.
	 */
	static void saveUrlToBundle(TabItem tab) {
		if (tab.page != null) {
			if (tab.bundle == null) {
				tab.bundle = new Bundle();
			} else {
				tab.bundle.clear();
			}
			tab.bundle.putString("__url", getPageUrl(tab.page, 2));
			if (tab.page instanceof BrowserWebView) {
				((BrowserWebView) tab.page).saveState(tab.bundle);
			}
		}
	}

	public TabAppPager(DelegatingPage host) {
		host.setAdapter(this);
		host.setTabChangeListener(this);
		this.host = host;
		host.setPageProvider(callback);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	public int getTabWidth(int tabIndex) {
		int result;
		// An out-of-range index returns the fixed height constant, not a width.
		if (tabIndex < 0 || tabIndex >= tabs.size()) {
			result = TabAppUtils.tabHeight;
			// Defensive
		} else {
			int hostWidth = host.getWidth();
			// Computes padding from the titles of up to four leading tabs. It stops early,
			// dropping the last title, when the host width lies within one spacing of the text
			// plus per-tab spacing. It then adds the first character of the next title and divides
			// the leftover width, rounded up, among the counted tabs. Example: width 720 with
			// three tabs whose titles measure 300 in all gives n = 3 and padding (720 - 300 + 2) /
			// 3 = 140, raised to tabSpacing if smaller.
			if (tabWidth == 0 || cachedWidth != hostWidth) {
				measurePaint.setTextSize(ResourceHelper
						.getDimensionPixelSize(R.dimen.ae1));
				StringBuilder sb = new StringBuilder();
				sb.append(tabs.get(0).data.getTitle());
				int N_STOP = 4;
				int n = 1;
				while (n < N_STOP && n < tabs.size()) {
					CharSequence title = tabs.get(n).data.getTitle();
					sb.append(title);
					if (n < tabs.size() - 1) {
						double xMin = Math.ceil(measurePaint.measureText(sb
								.toString()))
								+ (n + 1) * TabAppUtils.tabSpacing;
						double xMax = xMin + TabAppUtils.tabSpacing;
						if (hostWidth >= xMin && hostWidth <= xMax) {
							sb.delete(sb.length() - title.length(), sb.length());
							break;
						}
					}
					++n;
				}
				if (tabs.size() > n) {
					sb.append(tabs.get(n).data.getTitle().subSequence(0, 1));
				}
				int width = (int) Math.ceil(measurePaint.measureText(sb
						.toString()));
				// Counts the tab that only had its first character appended.
				n = tabs.size() > n ? n + 1 : tabs.size();
				int bothSides = hostWidth > width ? (hostWidth - width + n - 1)
						/ n : 0;
				bothSides = Math.max(TabAppUtils.tabSpacing, bothSides);
				cachedWidth = hostWidth;
				tabWidth = bothSides;
			}
			TabItem item = tabs.get(tabIndex);
			// Each item's text width is measured once and kept, because the title of a TabItem
			// never changes.
			if (item.cachedTextWidth == 0) {
				String title = item.data.getTitle().toString();
				measurePaint.setTextSize(ResourceHelper
						.getDimensionPixelSize(R.dimen.ae1));
				item.cachedTextWidth = (int) Math.ceil(measurePaint
						.measureText(title));
			}
			int width = tabWidth + item.cachedTextWidth;
			result = width;
		}
		return result;
	}

	BrowserPage createPage(String pageUrl, String reloadUrl) {
		// Create a web page view
		BrowserPage page = null;
		Context ctx = BrowserEngine.getInstance().getContext();
		String url = UrlUtils2.resolveUrl(pageUrl);
		if (UrlUtils.isEmptyUrl(url) || !url.contains("qb://ext/read")) {
			WebPageView view = (new WebPageView(ctx, host, appId));
			view.setWebViewClient(webViewClient);
			view.callback.addCallback(pageListener);
			page = view;
		} else {
			// Create reader mode summary page
			ReadContainer view = new ReadContainer(ctx);
			view.setFlag(0, true);
			view.setListener(new LoadListener());
			// Without a host listener the reader gets no client, so its loads reach neither
			// pageListener nor the host.
			if (webViewClient != null) {
				CachingWebViewClient client = new CachingWebViewClient(view,
						webViewClient);
				client.addCallback(pageListener);
				view.setWebViewClient(client);
			}
			page = view;
		}

		// Load the start url on the main thread
		String loadUrl = UrlUtils2.resolveUrl(reloadUrl);
		// The load is posted instead of called. When this runs on the main thread, the load
		// therefore happens after instantiateItem has restored state and added the view.
		handler.obtainMessage(MessageHandler.MSG_LOAD_URL, new Object[] { page,
				loadUrl }).sendToTarget();
		return page;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View created;
		if (position >= tabs.size()) {
			created = null;
			// Defensive
		} else {
			TabItem tab = tabs.get(position);
			if (tab.page == null) {
				// Create page
				String pageUrl = tab.data.getUrl();
				String reloadUrl;
				// The launch URL overrides the tab's own URL only for the start tab and only once,
				// because pendingUrl is cleared here.
				if (position == tabIndex && !UrlUtils.isEmptyUrl(pendingUrl)) {
					reloadUrl = pendingUrl;
					pendingUrl = null;
				} else {
					reloadUrl = pageUrl;
				}
				// A URL saved by saveUrlToBundle wins over both, so a page released by selectTab
				// comes back where it was.
				tab.page = createPage(pageUrl,
						(tab.bundle != null && tab.bundle.containsKey("__url")) ? tab.bundle
								.getString("__url") : reloadUrl);

				// Restore saved state
				if (tab.bundle != null && !tab.bundle.isEmpty()) {
					if (tab.page instanceof BrowserWebView) {
						((BrowserWebView) tab.page).restoreState(tab.bundle);
						// The bundle is cleared only after a web view restores from it; other page
						// types keep theirs.
						tab.bundle.clear();
					}
				}

				// Keep only the selected view alive
				if (activeIndex >= 0 && position != activeIndex
						|| activeIndex < 0 && position != this.tabIndex) {
					tab.page.deactive();
				}
			}

			container.addView((View) tab.page);
			created = (View) tab.page;
		}
		return created;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only removes the view. The page stays in its TabItem and is reused by the next
		// instantiateItem.
		boolean isPage = object instanceof View;
		if (isPage) {
			container.removeView((View) object);
		}
	}

	class LoadListener implements ReadContainer.StateListener {
		@Override
		public void onStateChanged(boolean isLoading) {
			// Hiding the tabs is delayed 200 ms and cancelled when loading ends, so loads shorter
			// than that never hide them.
			if (isLoading) {
				// Apply the loading state after a short delay
				handler.sendMessageDelayed(handler.obtainMessage(
						MessageHandler.MSG_STATE_CHANGED, 1, 0), 200);
			} else {
				handler.removeMessages(MessageHandler.MSG_STATE_CHANGED);
				host.setTabHidden(isLoading);
			}
		}
	}

	/**
	 * With releasePage, an empty placeholder view takes the page's slot before removal so the
	 * parent's other children keep their indexes. The closing onPageStarted call ends any load
	 * PageListener still counts as open for this page.
	 */
	void destroyPage(BrowserPage page, boolean releasePage) {
		if (page != null) {
			if (page instanceof ReadContainer) {
				((ReadContainer) page).clearListener();
			}

			if (page instanceof BrowserWebView) {
				ViewGroup parent;
				ViewParent p = ((BrowserWebView) page).getParent();
				if (p != null && p instanceof ViewGroup) {
					parent = (ViewGroup) p;
				} else {
					parent = null;
				}
				if (parent != null) {
					if (releasePage) {
						Context ctx = BrowserEngine.getInstance().getContext();
						int index = parent.indexOfChild((BrowserWebView) page);
						if (ctx != null && index >= 0
								&& index < parent.getChildCount()) {
							parent.addView(new View(ctx), index);
						}
					}
					parent.removeView((BrowserWebView) page);
				}
			}

			page.destroy();
			pageListener.onPageStarted(page, page.getUrl());
		}
	}

	public void loadParams(String url) {
		// Reset active page index
		activeIndex = -1;

		// Load target tab page index
		appId = TabAppUtils.parseIntParam(url, "appid", appId);
		tabIndex = TabAppUtils.parseIntParam(url, "tab", tabIndex);
		String orgUrl = UrlUtils.getDataFromQbUrl(url, "url");
		// A malformed or undecodable escape discards the start URL rather than loading part of it.
		if (orgUrl != null) {
			try {
				orgUrl = URLDecoder.decode(orgUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				orgUrl = null;
			} catch (IllegalArgumentException e) {
				orgUrl = null;
			}
		}
		pendingUrl = orgUrl;

		// Load the cached tabs
		LightAppManager.CacheEntry entry = LightAppManager.getInstance().getCache(appId);
		boolean hasCache = setTabs(entry.getControlItems());

		// Request update...
		LaunchParams params = new LaunchParams();
		params.appId = appId;
		// With cached tabs the request carries the cache's md5 and no callback. Without them the
		// handler becomes the callback, so the reply fills in the tabs.
		if (hasCache) {
			params.title = entry.md5;
		} else {
			params.callback = handler;
		}
		params.type = 3;
		LightAppManager.getInstance().sendRequest(params);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns false and keeps the current tabs for a null or empty list. Otherwise every old page
	 * is destroyed before the new tabs are built, and the pager jumps to the active tab, which is
	 * then fixed in activeIndex.
	 */
	boolean setTabs(List<PageRecord> controlItems) {
		boolean result = false;
		if (controlItems != null && !controlItems.isEmpty()) {
			if (!tabs.isEmpty()) {
				for (TabItem tab : tabs) {
					destroyPage(tab.page, true);
				}
				tabs.clear();
			}
			for (int i = 0; i < controlItems.size(); i++) {
				PageRecord elem = controlItems.get(i);
				tabs.add(new TabItem(elem));
			}
			this.notifyDataSetChanged();
			host.setCurrentItem(getActiveIndex());
			activeIndex = getActiveIndex();
			BrowserEngine.getInstance()
					.getBookmarkHelper()
					.updateTitle(host.getTitle(), host.getUrl());
			result = true;
		}
		return result;
	}

	public int getActiveIndex() {
		// Only activeIndex is range-checked; the fallback tabIndex is returned as parsed.
		return (activeIndex < 0 || activeIndex >= tabs.size()) ? tabIndex
				: activeIndex;
	}

	@Override
	public View getItemView(final int tabIndex) {
		ThemeTextView result;
		if (tabIndex >= tabs.size()) {
			result = null;
			// Defensive
		} else {
			// The label view is built once per tab and kept until release clears it. Its width
			// comes from getTabWidth as measured at that time.
			if (tabs.get(tabIndex).view == null) {
				ThemeTextView tab = new ThemeTextView(host.getContext());
				tab.setGravity(Gravity.CENTER);
				tab.setTextSize(ResourceHelper
						.getDimensionPixelSize(R.dimen.ae1));
				tab.setText(tabs.get(tabIndex).data.getTitle().toString());
				tab.setTextColorKeys("theme_common_color_a1",
						"theme_common_color_b1");
				tab.setLayoutParams(new ViewGroup.LayoutParams(getTabWidth(tabIndex),
						TabAppUtils.tabWidthMin));
				this.tabs.get(tabIndex).view = tab;
			}
			result = this.tabs.get(tabIndex).view;
		}
		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		host.getTabContainer();
	}

	@Override
	public void onTabChanged(int index) {
		// Stored before the range check, so an out-of-range index still makes getActiveIndex fall
		// back to tabIndex.
		activeIndex = index;
		// Reload the active page
		if (activeIndex >= 0 && activeIndex < tabs.size()) {
			TabItem tab = tabs.get(activeIndex);
			String tabTitle = tab.data.getUrl();
			BrowserPage page = tab.page;
			// Reader pages are thrown away and rebuilt from the tab's URL rather than reloaded.
			// Their pending load is closed first, while the old page still counts as active.
			if (page instanceof ReadContainer) {
				// Notify listeners that page now is gone
				pageListener.onPageStarted(page, tabTitle);

				// Reset reader view
				page.deactive();
				page.destroy();
				((ReadContainer) page).clearListener();

				// Re-create
				tab.page = createPage(tabTitle, tabTitle);

				// Refresh tabs
				notifyDataSetChanged();
			} else {
				// Just reload the page instead of creating a new one...
				String url = UrlUtils2.resolveUrl(tabTitle);
				if (page != null && !StringUtils.isEmpty(url)) {
					page.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Runs on the main looper, so light app replies and delayed state changes touch views on the
	 * UI thread whichever thread sends them.
	 */
	class MessageHandler extends Handler implements LightAppManager.LightAppCallback {

		public static final int MSG_LOAD_APP = 1;
		public static final int MSG_STATE_CHANGED = 3;
		public static final int MSG_LOAD_URL = 4;

		public MessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_APP:
				// A missing entry, which onResult sends when the cached app id is not positive,
				// shows an error toast instead of changing the tabs.
				if (msg.obj != null && msg.obj instanceof LightAppManager.CacheEntry) {
					LightAppManager.CacheEntry data = (LightAppManager.CacheEntry) msg.obj;
					ArrayList<PageRecord> updateList = data.getControlItems();
					setTabs(updateList);
				} else {
					ToastHelper.showBottomToast(
							ResourceHelper.getStringById(R.string.abo),
							Toast.LENGTH_SHORT);
				}
				break;
			case MSG_STATE_CHANGED:
				host.setTabHidden(msg.arg1 != 0);
				break;
			case MSG_LOAD_URL:
				if (msg.obj != null && msg.obj instanceof Object[]) {
					// The payload is the pair built in createPage: the page, then the URL to load.
					Object params[] = (Object[]) msg.obj;
					if (params[0] != null && params[0] instanceof BrowserPage
							&& params[1] != null) {
						((BrowserPage) params[0]).loadUrl(params[1].toString());
					}
				}
				break;
			}
		}

		@Override
		public void onResult(int rescode, LaunchParams result) {
			LightAppManager.CacheEntry cache = LightAppManager.getInstance().getCache(
					result.appId);
			// Reads the reply from the cache rather than from result, and sends null when the
			// cached entry has no positive app id.
			LightAppManager.CacheEntry data = cache.getAppId() > 0 ? cache : null;
			handler.obtainMessage(MessageHandler.MSG_LOAD_APP,
					data).sendToTarget();
		}
	}

	class TabItem {
		public PageRecord data = null;
		public ThemeTextView view = null;
		public BrowserPage page = null;
		public Bundle bundle = null;
		public int cachedTextWidth = 0;

		public TabItem(PageRecord data) {
			super();
			this.data = data;
		}
	}

	/**
	 * Tracks loads of the active page only. onIconReceived opens a load and onPageStarted closes
	 * it. Events reach the host's listener only while host.isActive() returns true.
	 */
	class PageListener extends CachingWebViewClient.CallbackAdapter {

		/**
		 * True between an icon event and the next started event of the active page, meaning a
		 * host-level load is open.
		 */
		boolean hasPendingPage = false;
		HashSet<Object> loadingPages = new HashSet<Object>();

		boolean isActivePage(Object page) {
			// Uses the same fallback as getActiveIndex, so the start tab's page counts as active
			// before any tab change.
			BrowserPage target = activeIndex >= 0 && activeIndex < tabs.size() ? tabs
					.get(activeIndex).page : (tabIndex >= 0 && tabIndex < tabs
					.size() ? tabs.get(tabIndex).page : null);
			return page == target;
		}

		@Override
		public void onPageStarted(BrowserPage page, String url) {
			if (isActivePage(page)) {
				// Reports loaded for the host only if a load was open. Events from inactive pages
				// fall through to loadingPages only.
				if (hasPendingPage && host.isActive()) {
					PageEventListener listener = webViewClient;
					String title = host.getUrl();
					if (listener != null) {
						listener.onPageLoaded(host, title);
					}
				}
				if (page instanceof BrowserWebView) {
					ViewParent parent = ((BrowserWebView) page).getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).requestLayout();
					}
				}
				hasPendingPage = false;
			}
			loadingPages.remove(page);
		}

		@Override
		public void onIconReceived(BrowserPage page, String url, Bitmap icon) {
			loadingPages.add(page);
			if (isActivePage(page)) {
				if (host.isActive()) {
					PageEventListener listener = webViewClient;
					if (listener != null) {
						String title = host.getUrl();
						// A new load on the active page first closes any load still open.
						if (hasPendingPage) {
							listener.onPageLoaded(host, title);
						}
						listener.onPageStarted(host, title, icon);
					}
				}
				hasPendingPage = true;
			}
		}
	}

	class TabAppCallback implements DelegatingPage.PageProvider {

		/**
		 * Stored for pages created later. Existing reader pages only swap their wrapper's
		 * pageDelegate, so pageListener stays attached. Other pages get the listener directly.
		 */
		@Override
		public void setWebViewClient2(PageEventListener listener) {
			webViewClient = listener;
			for (TabItem tab : tabs) {
				if (tab.page != null) {
					if (tab.page instanceof ReadContainer) {
						PageEventListener pageListener = ((ReadContainer) tab.page).getWebViewClient();
						if (pageListener != null && pageListener instanceof CachingWebViewClient) {
							((CachingWebViewClient) pageListener).pageDelegate = listener;
						}
					} else {
						tab.page.setWebViewClient(listener);
					}
				}
			}
		}

		@Override
		public BrowserPage getCurrentPage() {
			// Unlike PageListener.isActivePage, this does not fall back to tabIndex and returns
			// null until a tab is active.
			return activeIndex >= 0 && activeIndex < tabs.size() ? tabs
					.get(activeIndex).page : null;
		}

		@Override
		public String getTabTitle(int mode) {
			BrowserPage page = getCurrentPage();
			return getPageUrl(page, mode);
		}

		@Override
		public void release() {
			// Destroys pages without placeholders and drops label views, so getItemView and
			// instantiateItem rebuild both.
			for (TabItem tab : tabs) {
				destroyPage(tab.page, false);
				tab.page = null;
				tab.view = null;
			}
		}

		@Override
		public void selectTab(int maxTabs) {
			// Release the unused pages
			for (int i = 0; i < tabs.size() && maxTabs > 0; i++) {
				if (i == activeIndex) {
					continue;
				}
				TabItem tab = tabs.get(i);
				saveUrlToBundle(tab);
				destroyPage(tab.page, true);
				tab.page = null;
				--maxTabs;
			}
			// Release the selected page as a last resort
			if (maxTabs > 0 && activeIndex >= 0 && activeIndex < tabs.size()) {
				TabItem tab = tabs.get(activeIndex);
				saveUrlToBundle(tab);
				destroyPage(tab.page, true);
				tab.page = null;
			}
		}

		@Override
		public BrowserPage[] getPages() {
			// Returns only the pages that exist, so its length can be less than getCount().
			ArrayList<BrowserPage> list = new ArrayList<BrowserPage>();
			for (TabItem tab : tabs) {
				if (tab.page != null) {
					list.add(tab.page);
				}
			}
			return list.toArray(new BrowserPage[list.size()]);
		}
	}
}
