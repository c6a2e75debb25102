package com.tencent.mtt.external.pagecache;

import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.FastLinkCard;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.homepage.HomeWorkspace;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;

public class TabAppUtils {

	/**
	 * Read from resources once, when the class is first loaded.
	 */
	public static final int tabHeight = ResourceHelper
			.getDimensionPixelSize(R.dimen.a20);
	public static final int tabWidthMin = ResourceHelper
			.getDimensionPixelSize(R.dimen.a1z);
	public static final int tabSpacing = ResourceHelper
			.getDimensionPixelSize(R.dimen.a5y);

	public static int parseIntParam(String url, String key, int defaultValue) {
		// Any URL without this prefix, including one without the "?", returns the default. A
		// missing or empty value also returns it, and so does a value that is not an integer,
		// because the parse error is swallowed.
		if (url.startsWith("qb://ext/tabapp?")) {
			try {
				String s = UrlUtils.getDataFromQbUrl(url, key);
				int index;
				if (!StringUtils.isEmpty(s)) {
					index = Integer.parseInt(s);
				} else {
					index = defaultValue;
				}
				return index;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	static Bitmap getCachedIcon(AccountInfo2 card) {
		Bitmap icon = null;
		if (card != null) {
			// A bitmap already on the account wins. Otherwise the icon URL is looked up in the
			// image cache, which gives null if nothing is cached.
			if (card.iconBitmap != null) {
				icon = card.iconBitmap;
			} else if (!StringUtils.isEmpty(card.iconUrl)) {
				ImageResult item = BrowserEngine.getInstance().getImageCache()
						.getImage(card.iconUrl);
				if (item != null) {
					icon = item.getBitmap();
				}
			}
		}
		return icon;
	}

	public static Bitmap getTabIcon(String url) {
		Bitmap icon;
		if (!url.startsWith("qb://ext/tabapp")) {
			icon = null;
		} else {
			int appId = parseIntParam(url, "appid", -1);
			icon = getCachedIcon(BrowserEngine.getInstance().getSnapshotManager()
					.getAccountInfo(appId));
			if (icon == null) {
				HomePageBase homePage = BrowserEngine.getInstance()
						.getTabManager().getTabContainer().getHomePage();
				homepage: {
					// Fast link cards are searched only when the home page reports a preferred
					// height of 0, and that page is assumed to be a HomePageView.
					if (homePage != null
							&& homePage.getPreferredHeight() == 0) {
						HomePageView home = (HomePageView) homePage;
						HomeWorkspace panel = home.getWorkspace();
						ArrayList<FastLinkCard> cards = panel.getCardList();
						if (cards != null) {
							for (FastLinkCard card : cards) {
								AccountInfo2 account = card
										.recyclePressShadow();

								// Retrieve the icon
								if (account != null
										&& account.url.equals(url)) {
									icon = getCachedIcon(account);
									if (icon == null) {
										int frameIndex = card.advanceKeyframe();
										icon = panel.getItemBitmap(frameIndex);
									}
									break homepage;
								}
							}
						}
					}
				}
			}
		}
		return icon;
	}

	public static void setTextSize(int textSize, BrowserWebView page) {
		if (page != null) {
			IX5WebView x5 = page.getX5WebView();
			if (x5 != null) {
				IX5WebSettings.TextSize x5TextSize = IX5WebSettings.TextSize.NORMAL;
				// Level 0 maps to smaller, 2 to larger and 3 to largest; 1 and any other value
				// keep normal.
				switch (textSize) {
				case 0:
					x5TextSize = IX5WebSettings.TextSize.SMALLER;
					break;
				case 2:
					x5TextSize = IX5WebSettings.TextSize.LARGER;
					break;
				case 3:
					x5TextSize = IX5WebSettings.TextSize.LARGEST;
					break;
				}
				IX5WebSettings x5Settings = x5.getSettings();
				x5Settings.setTextSize(x5TextSize);
			}
		}
	}

	public static boolean isSettingEnabled(PageEventListener listener) {
		return BrowserEngine.getInstance().getTabsController().isImageLoadEnabled();
	}
}
