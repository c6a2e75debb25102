/*
 * Serves screen calls for orientation and full screen. Reads go to the engine through its
 * landscape flag and window flags, while locks and full-screen changes are delegated to the bridge
 * host. subscribeChanged adds or removes this handler as a setting-manager listener. Each
 * orientation change is then pushed to the page as an onorientationchange event, and destroy
 * removes the listener.
 */
package com.tencent.mtt.browser.jsbridge2;

import android.app.Activity;
import android.view.Window;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.setting.RotateScreenManager2;

import org.json.JSONObject;

/**
 * 屏幕相关
 * 
 */
public class ScreenHandler implements NativeModule, RotateScreenManager2.OrientationListener {
	private JsBridgeHost bridge;

	public ScreenHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	public String getOrientation() {
		boolean isLandscape = BrowserEngine.getInstance().isLandscape();
		return isLandscape ? "landscape" : "portrait";
	}
	
	public String lockOrientation(JSONObject params) {
		if (params == null) {
			return "false";
		}
		final String orientation = params.optString("orientation");
		// Only an exact "portrait" or "landscape" locks and returns "true"; anything else,
		// including missing params, returns "false".
		if ("portrait".equals(orientation)) {
			bridge.lockPortrait();
			return "true";
		} else if ("landscape".equals(orientation)) {
			bridge.lockLandscape();
			return "true";
		}
		return "false";
	}
	
	public String unlockOrientation(JSONObject params) {
		bridge.unlockOrientation();
		return null;
	}

	public String subscribeOrientation(JSONObject params) {
		if (params != null) {
			int num = params.optInt("numHandlers");
			// Any positive count subscribes, and zero or a negative count unsubscribes; the count
			// itself is not kept.
			if (num > 0) {
                                BrowserEngine.getInstance().getSettingManager().addListener(this);
			} else {
                                BrowserEngine.getInstance().getSettingManager().removeListener(this);
			}
		}
		return null;
	}
	
	public String isFullScreenEnabled() {
                int l = BrowserEngine.getInstance().getSettingsLoader().getWindowFlags((Window) null);
		// Full screen is reported when bit 2 or bit 8 of the window flags is set: flags 10 gives
		// "true", and flags 5 gives "false".
		boolean isFullScreen = ((l & 2) != 0 || (l & 8) != 0);
		return isFullScreen ? "true" : "false";
	}
	
	public String requestFullScreen() {
		bridge.requestFullScreen();
		return null;
	}
	
	public String exitFullScreen() {
		bridge.exitFullScreen();
		return null;
	}
	
	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		if ("orientation".equals(method)) {
			return getOrientation();
		} else if ("lockOrientation".equals(method)) {
			return lockOrientation(params);
		} else if ("unlockOrientation".equals(method)) {
			return unlockOrientation(params);
		} else if ("subscribeChanged".equals(method)) {
			return subscribeOrientation(params);
		} else if ("fullscreenEnabled".equals(method)) {
			return isFullScreenEnabled();
		} else if ("requestFullScreen".equals(method)) {
			return requestFullScreen();
		} else if ("exitFullScreen".equals(method)) {
			return exitFullScreen();
		}
		return null;
	}

	@Override
	public void onOrientationChanged(Activity activity, int orientation) {
		// The orientation argument is not used; the engine's current state is read again, giving a
		// payload such as {"orientation":"landscape"}.
		String strParam = "{\"orientation\":\"" + getOrientation() + "\"}";
		bridge.fireEvent("onorientationchange", strParam);
	}

	@Override
	public void destroy() {
                BrowserEngine.getInstance().getSettingManager().removeListener(this);
	}
}
