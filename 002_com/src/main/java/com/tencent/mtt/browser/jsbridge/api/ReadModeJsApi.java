package com.tencent.mtt.browser.jsbridge.api;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;
import com.tencent.mtt.browser.x5.readmode.ReadModeView;

/** x5mtt.readMode(): what the read-mode page asks of the browser. */
public class ReadModeJsApi {
    private final JsBridgeHost host;
    private final String namespace;

    public ReadModeJsApi(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    /** The text size the user chose for pages. */
    public int getX5ReadModePageFontSize() {
        return BrowserEngine.getInstance().getPreferences().getTextSize();
    }

    /** Leaves read mode and opens the address in the page it came from. */
    public void loadUrlInOriginalWebView(String url) {
        ReadModeView view = ReadModeManager.getInstance().getListener();
        if (view != null) {
            view.loadSourceUrl(url);
        } else {
            BrowserEngine.getInstance().openUrl(url, (byte) 0, 33);
        }
    }

    /** Opens the address as a normal page that is not turned into read mode. */
    public void loadUrlWithoutReaderMode(String url) {
        ReadModeManager.getInstance().markHandled(url);
        BrowserEngine.getInstance().openUrl(url, (byte) 0, 33);
    }

    /** Fetches the next page of the article now. */
    public void prepareNextPageReadModeData() {
        ReadModeView view = ReadModeManager.getInstance().getListener();
        if (view != null) {
            view.scheduleNextPage();
        }
    }
}
