package com.tencent.mtt.external.pagecache;

import MTT.TabAppShareInfo;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.setting.FastPageManager;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.lightapp.LightAppManager;

import java.net.URLEncoder;

public class TabAppView extends DelegatingPage implements FastPageManager.SettingChangeListener {

	TabAppPager pager = null;
	String appUrl = "";

	/**
	 * Creating the pager registers it with this page as adapter, tab listener and page provider.
	 */
	public TabAppView() {
		pager = new TabAppPager(this);
		FastPageManager.getInstance().addListener(this);
	}

	String buildShareUrl(boolean includeCurrentTab) {
		String url = null;
		if (!StringUtils.isEmpty(appUrl)) {
			int appId = TabAppUtils.parseIntParam(appUrl, "appid", -1);
			// With no app URL or no valid app id, no URL is built and null is returned.
			if (appId != -1) {
				StringBuilder sb = new StringBuilder();
				sb.append("qb://ext/tabapp");
				sb.append("?");
				sb.append("appid");
				sb.append("=");
				sb.append(appId);
				if (includeCurrentTab) {
					sb.append("&");
					sb.append("tab");
					sb.append("=");
					sb.append(pager.activeIndex);
					try {
						if (canGoBack()) {
							String pageUrl = delegateProvider.getTabTitle(2);
							if (!StringUtils.isEmpty(pageUrl)) {
								String enc = URLEncoder.encode(pageUrl,
										"UTF-8");
								sb.append("&");
								sb.append("url");
								sb.append("=");
								sb.append(enc);
							}
						}
					} catch (Exception e) {
					}
				}
				url = sb.toString();
			}
		}
		return url;
	}

	@Override
	public void onChanged(boolean isFullscreenChanged, int fontStyle,
			int fontSize) {
		applyTextSize(fontSize);
	}

	public void applyTextSize(int textSize) {
		for (BrowserPage page : delegateProvider.getPages()) {
			if (page instanceof BrowserWebView) {
				TabAppUtils.setTextSize(textSize, (BrowserWebView) page);
			}
		}
	}

	@Override
	public ShareInfo getShareBundle() {
		return new ShareInfo(0)
				.setTitle(getTitle())
				.setUrl(delegateProvider.getTabTitle(1))
				.setDisplayMode(12)
				.setSubType(100)
				.setLimit(10000)
				.setFlags(1002)
				.setImageData(
						new TabAppShareInfo(buildShareUrl(true)).toByteArray())
				.setHostView(delegateProvider.getCurrentPage());
	}

	@Override
	public String getTitle() {
		int appId = TabAppUtils.parseIntParam(appUrl, "appid", -1);
		LightAppManager.CacheEntry cache = LightAppManager.getInstance().getCache(appId);
		// Gives "" when no cache entry exists for the app id.
		return cache != null ? cache.getName() : "";
	}

	@Override
	public String getUrl() {
		return buildShareUrl(false);
	}

	@Override
	public void loadUrl(String url) {
		// Only tab app URLs replace appUrl, so the title and share URL keep describing the app
		// after other loads.
		if (url.startsWith("qb://ext/tabapp")) {
			appUrl = url;
			pager.loadParams(url);
		} else {
			super.loadUrl(url);
		}
	}
}
