package com.tencent.mtt.browser.jsbridge.api;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/** x5mtt.logReporter(): the page's log reporter, bound to the page. */
public class LogReporterJsApi {
    private final JsBridgeHost host;
    private final String namespace;

    public LogReporterJsApi(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }
}
