package com.tencent.mtt.browser.jsbridge;

import com.tencent.mtt.browser.jsbridge2.PushHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** window.push: the page asks for its push token ({"uid", "feature"}); the answer goes to its qb_bridge callback. */
public class PushJsApi {
    private final PushHandler handler;

    public PushJsApi(JsBridgeHost host) {
        this.handler = new PushHandler(host);
    }

    public String tokenFeature(String callbackId, String params) {
        try {
            return handler.exec("tokenFeature", callbackId, params == null ? null : new JSONObject(params));
        } catch (JSONException e) {
            return null;
        }
    }
}
