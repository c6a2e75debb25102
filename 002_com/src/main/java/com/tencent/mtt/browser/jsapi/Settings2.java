package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.x5.X5ProxyService;

/** x5mtt.settings(): the browser settings a page may read. */
public class Settings2 {
    private final JsBridgeHost host;
    private final String namespace;

    public Settings2(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    /** True when pages go through the browser's proxy. */
    public boolean getIsX5ProxyEnabled() {
        return X5ProxyService.getInstance().isX5ProxyEnabled();
    }
}
