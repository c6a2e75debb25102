package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/** x5mtt.signature(): text signed with the browser's key, for pages allowed to ask. */
public class Signature2 {
    private final JsBridgeHost host;
    private final String namespace;

    public Signature2(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    /** The signed text, or null when the page may not ask. */
    public String getCryptText(String text) {
        if (text == null || !(host.getJsApiPermission(namespace + ".getCryptText") == 1 || host.isTrustedPage())) {
            return null;
        }
        return host.sign(text);
    }
}
