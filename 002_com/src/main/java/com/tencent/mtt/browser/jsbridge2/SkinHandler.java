/*
 * Serves the nightmodeEnabled call by reporting the bridge's night-mode flag as the string "true"
 * or "false"; other actions return null.
 */
package com.tencent.mtt.browser.jsbridge2;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONObject;

/**
 * 皮肤相关
 */
public class SkinHandler implements NativeModule {
	private JsBridgeHost bridge;

	public SkinHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	public String isNightMode() {
		return bridge.isNightMode() ? "true" : "false";
	}

	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		if ("nightmodeEnabled".equals(method)) {
			return isNightMode();
		}
		return null;
	}

	@Override
	public void destroy() {
	}
}
