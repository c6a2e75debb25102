/*
 * Receives native calls from page script and dispatches them by namespace to a NativeModule.
 * Modules are created on first use of their namespace and cached for the life of this bridge, so
 * per-module state such as subscriptions lasts across calls. The params string is parsed to JSON
 * before dispatch, and when the web view is destroyed every cached module is told to destroy.
 */
package com.tencent.mtt.browser.jsbridge2;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsapi.NaviCardJsHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * native端处理js的调用
 * 
 */
public class JsBridge implements JsBridgeHost.JsListener {
	/**
	 * Keyed by namespace; only namespaces that produced a module are stored.
	 */
	private HashMap<String, NativeModule> handlers;
	private JsBridgeHost bridge;
	
	public JsBridge(JsBridgeHost host) {
		bridge = host;
		handlers = new HashMap<String, NativeModule>();
	}

	private NativeModule getHandler(String clazz) {
		NativeModule handler = handlers.get(clazz);
		if (handler == null) {
			if ("qb".equals(clazz)) {
				handler = new AppFeatureHandler(bridge);
			} else if ("connection".equals(clazz)) {
				handler = new ConnectionHandler(bridge);
			} else if ("device".equals(clazz)) {
				handler = new DeviceHandler(bridge);
			} else if ("screen".equals(clazz)) {
				handler = new ScreenHandler(bridge);
			} else if ("skin".equals(clazz)) {
				handler = new SkinHandler(bridge);
			} else if ("push".equals(clazz)) {
				handler = new PushHandler(bridge);
			} else if ("navicard".equals(clazz)) {
				handler = new NaviCardJsHandler(bridge);
			} else if ("app".equals(clazz)) {
				handler = new DesktopShortcutHandler(bridge);
			}
			// Unknown namespaces are not cached, so each call for one returns null again.
			if (handler != null) {
				handlers.put(clazz, handler);
			}
		}
		
		return handler;
	}
	
	public String nativeExec(String clazz, String action, String callbackId, String params) {
		NativeModule handler = getHandler(clazz);
		if (handler == null) {
			return null;
		}
		JSONObject json = null;
		// Empty params reach the module as null, which many actions check for; malformed JSON ends
		// the call with null before any module code runs.
		if (!StringUtils.isEmpty(params)) {
			try {
				json = new JSONObject(params);
			} catch (JSONException e) {
				return null;
			}
		}
		return handler.exec(action, callbackId, json);
	}
	
	@Override
	public void onWebViewDestroyed() {
		// Modules stay in the map after destroy.
		for (NativeModule handler : handlers.values()) {
			handler.destroy();
		}
	}
}
