/*
 * Answers two device queries from pages: whether hardware acceleration is on, read from the engine
 * preferences, and the device name from DeviceUtils2.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.setting.AppSettings;

public class DeviceJsApi {

    protected JsBridgeHost jsHost = null;
    private String hostUrl;
    private AppSettings settings = null;

    public DeviceJsApi(JsBridgeHost host, String sUrl) {
        jsHost = host;
        hostUrl = sUrl;
    }

    /**
     * Preferences are fetched on first use and kept. While they are unavailable, false is returned
     * and the next call tries again.
     */
    public boolean getHardwareAccelerated() {

        if (settings == null) {
            settings = BrowserEngine.getInstance().getPreferences();
        }

        if (settings != null) {
            return settings.isHardwareAccelerated();
        } else {
            return false;
        }

    }

    public String getDeviceName() {

        return DeviceUtils2.getDeviceName();
    }

}
