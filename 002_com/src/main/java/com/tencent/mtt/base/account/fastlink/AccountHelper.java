package com.tencent.mtt.base.account.fastlink;

import com.tencent.mtt.browser.urlhandler.ResourceUrls;

/**
 * The source a fast-link or app-center request names to the server. The index is the entry
 * point that asks (0: the start page and the browser itself); the source goes in
 * AppUserInfo.comments, and an app that the server opens by the link it was asked for
 * (AppDetailInfo open types 1 and 2) goes to the app-center page of that app.
 */
final class AccountHelper {
	private AccountHelper() {
	}

	static int getSourceId(int index) {
		return index < 0 ? 0 : index;
	}

	static String getSource(int index) {
		return String.valueOf(getSourceId(index));
	}

	static String buildAppUrl(int src, int appId) {
		String base = ResourceUrls.APP_CENTER_URL;
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "appid=" + appId + "&src=" + src;
	}
}
