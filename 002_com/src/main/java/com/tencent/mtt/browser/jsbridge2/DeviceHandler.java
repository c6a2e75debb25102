/*
 * Serves qb.device calls: the OS version and model from android.os.Build, a fixed platform name,
 * and an asynchronous geolocation request. Geolocation starts only when one of three holds: the
 * page host is sogou.com or one of its subdomains, the bridge reports location as allowed, or the
 * permission check passes. The call then returns "true" at once, and the coordinates or a failure
 * arrive later through the callback.
 */
package com.tencent.mtt.browser.jsbridge2;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import java.net.URL;

import org.json.JSONObject;

/**
 * 硬件信息
 */
public class DeviceHandler implements NativeModule {
	private JsBridgeHost bridge;

	public DeviceHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	/**
	 * Matches the exact host or any subdomain: m.sogou.com passes, while notsogou.com fails
	 * because it lacks the leading dot. An empty or unparsable URL gives false.
	 */
	private boolean isSogouHost(String url) {
		boolean is = false;
		if (!TextUtils.isEmpty(url)) {
			String host = null;
			try {
				host = new URL(url).getHost();
			} catch (Exception e) {
				return is;
			}
			host = host.toLowerCase();
			if (host.equalsIgnoreCase("sogou.com") || host.endsWith(".sogou.com")) {
				is = true;
			}
		}
		return is;
	}

	private String requestGeolocation(final String callbackId) {
		// The conditions short-circuit in order, so checkPermission, with key
		// qb.device.requestGeolocation, is consulted only when the first two fail.
		if (isSogouHost(bridge.getUrl()) || bridge.isLocationAllowed() || checkPermission()) {
			BrowserEngine.getInstance().getDataStorage()
				.startLocating(new ValueCallback<Location>() {
					@Override
					public void onReceiveValue(Location value) {
						JSONObject json = new JSONObject();
						try {
							// Coordinates are sent as strings, together with ret "true".
							json.put("latitude", Double.toString(value.getLatitude()));
							json.put("longitude", Double.toString(value.getLongitude()));
							json.put("ret", "true");
						} catch (Exception e) {
							return;
						}
						bridge.sendResult(callbackId, json);
					}
				}, new ValueCallback<Bundle>() {
					@Override
					public void onReceiveValue(Bundle value) {
						JSONObject json = new JSONObject();
						try {
							// Any locating failure is sent as an error holding only ret "false";
							// the Bundle contents are not forwarded.
							json.put("ret", "false");
						} catch (Exception e) {
							return;
						}
						bridge.sendError(callbackId, json);
					}
				});
			// "true" means locating has started, before any position is known; "false" means no
			// request was made and no callback will come.
			return "true";
		} else {
			return "false";
		}
	}

	public String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	// The permission key is built from the name of the calling method.
	protected boolean checkPermission() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String method = "qb.device." + stack[3].getMethodName();
		return bridge.getApiPermission(method) == 1 ? true : bridge.isTrustedPage();
	}

	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		if ("version".equals(method)) {
			return getSystemVersion();
		} else if ("model".equals(method)) {
			return getDeviceModel();
		} else if ("platform".equals(method)) {
			return "Android";
		} else if ("geolocation".equals(method)) {
			return requestGeolocation(callbackId);
		}
		return null;
	}

	@Override
	public void destroy() {
	}
}
