package com.tencent.mtt.browser.jsbridge2;

import com.tencent.mtt.browser.jsapi.Network;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONObject;

/** qb_bridge's "connection" class: the kind of network the device is on ("type": wifi, a mobile kind, or none). */
public class ConnectionHandler implements NativeModule {
    private final Network network;

    public ConnectionHandler(JsBridgeHost bridge) {
        this.network = new Network(bridge, "connection");
    }

    public String getType() {
        return network.getApn();
    }

    @Override
    public String exec(String method, String callbackId, JSONObject params) {
        if ("type".equals(method)) {
            return getType();
        }
        return null;
    }

    @Override
    public void destroy() {
    }
}
