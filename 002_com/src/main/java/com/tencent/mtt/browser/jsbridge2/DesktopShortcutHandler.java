/*
 * Serves qb.app calls that check whether a URL already has a desktop shortcut and create one after
 * the user confirms. Both actions pass a permission check first, return null at once, and report
 * later through the bridge callback in a ret field ("true", "false", "exist" or " fail"). Creation
 * is deferred: a confirmation callback is stored on the bridge under "shortcut", and only a
 * confirmed answer decodes the icon and installs the shortcut.
 */
package com.tencent.mtt.browser.jsbridge2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.Base64;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONObject;

/**
 * 桌面快捷方式
 * 
 */
public class DesktopShortcutHandler implements NativeModule {
	private JsBridgeHost bridge;

	public DesktopShortcutHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	private void callbackFail(String callbackId) {
		JSONObject obj = new JSONObject();
		try {
			// The failure value is sent as written, with its leading space, through sendError.
			obj.put("ret", " fail");
		} catch (Exception e) {
			// If the JSON cannot be built nothing is sent, and the page's callback never fires.
			return;
		}
		bridge.sendError(callbackId, obj);
	}

	private void callbackResult(String callbackId, String result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ret", result);
		} catch (Exception e) {
			return;
		}
		bridge.sendResult(callbackId, obj);
	}

	private void createShortcut(String title, String url, String icon, String callbackId) {
		final Bitmap bitmap = decodeIcon(icon);
		// The bitmap is null when the icon is missing or cannot be decoded; "true" is reported
		// right after the install call whatever it did.
		ShortcutInstaller.installShortcut(url, title, bitmap, -1, false);
		callbackResult(callbackId, "true");
	}

	private Bitmap decodeIcon(String icon) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(icon)) {
			byte[] data = null;
			try {
				// A Base64 error is swallowed, leaving data null for decodeBitmap.
				data = Base64.decode(icon);
			} catch (Exception e) {
			}
			bitmap = BitmapUtils.decodeBitmap(data, null);
		}
		return bitmap;
	}

	private boolean hasShortcut(String url) {
		boolean isOnDesktop = false;
		if (!TextUtils.isEmpty(url)) {
			// Only the first entry, which matches the single URL passed in, is read; a null or
			// empty result counts as not on the desktop.
			boolean result[] = ShortcutInstaller.queryShortcutIntents(new String[] { url });
			if (result != null && result.length >= 1) {
				isOnDesktop = result[0];
			}
		}
		return isOnDesktop;
	}

	public String queryLinkOnDesktop(JSONObject params, String callbackId) {
		if (!checkPermission()) {
			return null;
		}
		try {
			// getString throws when url is absent, which is reported as fail, while an empty url
			// returns without any callback.
			String url = params.getString("url");
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			if (hasShortcut(url)) {
				callbackResult(callbackId, "true");
			} else {
				callbackResult(callbackId, "false");
			}
		} catch (Exception e) {
			callbackFail(callbackId);
		}
		return null;
	}

	// The permission key is built from the name of the calling method.
	protected boolean checkPermission() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		final String method = "qb.app." + stack[3].getMethodName();
		return bridge.getApiPermission(method) == 1 ? true : bridge.isTrustedPage();
	}

	public String createLinkOnDesktop(final JSONObject params, final String callbackId) {
		if (!checkPermission()) {
			return null;
		}

		try {
			final String url = params.getString("url");
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			// An existing shortcut is reported as "exist" without asking the user.
			if (hasShortcut(url)) {
				callbackResult(callbackId, "exist");
				return null;
			}
			final String title = params.getString("title");
			// The icon is optional and defaults to empty, which gives no bitmap, but a missing
			// title throws and reports fail.
			final String icon = params.has("icon") ? params.getString("icon") : "";

			// onResult runs when the user answers, and getMessage supplies the prompt text
			// formatted with the title.
			final JsBridgeHost.JsCallback jsCallback = new JsBridgeHost.JsCallback() {
				@Override
				public void onResult(boolean confirm) {
					if (confirm) {
						createShortcut(title, url, icon, callbackId);
					} else {
						callbackResult(callbackId, "false");
					}
				}

				@Override
				public String getMessage() {
					return ResourceHelper.getString(R.string.avp, new Object[] { title });
				}
			};
			// Nothing is reported at this point; the page hears back only when the stored
			// callback's onResult runs.
			bridge.putCallback("shortcut", jsCallback);
		} catch (Exception e) {
			callbackFail(callbackId);
		}

		return null;
	}

	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		if ("isLinkOnDesktop".equals(method)) {
			return queryLinkOnDesktop(params, callbackId);
		} else if ("sendLinkToDesktop".equals(method)) {
			return createLinkOnDesktop(params, callbackId);
		}
		return null;
	}

	@Override
	public void destroy() {
	}
}
