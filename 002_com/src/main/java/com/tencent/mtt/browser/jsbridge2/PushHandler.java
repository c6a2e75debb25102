/*
 * Serves the tokenFeature call by building a push token request from the page's uid and feature
 * plus its current URL, then handing it to the engine's push data. The reply comes back through a
 * callback that sends the return code, token, on/off flag and the echoed uid and feature to the
 * page. The immediate return is always null.
 */
package com.tencent.mtt.browser.jsbridge2;

import MTT.TokenFeatureRsp;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.push.tips.PushMessage2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端push token获取
 * 
 */
public class PushHandler implements NativeModule {
	JsBridgeHost bridge;

	public PushHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	private String requestToken(final String callbackId, JSONObject params) {
		if (params != null) {
			final PushMessage2 message = new PushMessage2();
			// A missing uid or feature becomes an empty string.
			message.uid = params.optString("uid");
			message.feature = params.optString("feature");
			message.url = bridge.getUrl();
			message.callback = new PushMessage2.TokenCallback() {
				@Override
				public void onTokenResult(TokenFeatureRsp rsp) {
					JSONObject result = new JSONObject();
					try {
						result.put("rCode", rsp.returnCode);
						result.put("token", rsp.token);
						result.put("uid", message.uid);
						result.put("feature", message.feature);
						result.put("onoff", rsp.onOff);
						// If building the JSON throws, nothing is sent and the page gets no reply.
						bridge.sendResult(callbackId, result);
					} catch (JSONException e) {
					}
				}
			};
			BrowserEngine.getInstance().getPushData().requestToken(message); 
		}
		return null;
	}

	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		if ("tokenFeature".equals(method)) {
			return requestToken(callbackId, params);
		} 
		return null;
	}

	@Override
	public void destroy() {
	}
}
