package com.tencent.mtt.browser.jsbridge.api;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/** x5mtt.test(): the test hook of a page, bound to the page. */
public class TestJsApi {
    private final JsBridgeHost host;
    private final String namespace;

    public TestJsApi(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }
}
