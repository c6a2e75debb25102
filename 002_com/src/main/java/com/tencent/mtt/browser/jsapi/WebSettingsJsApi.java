/*
 * Gives pages read and write access to browser and X5 core settings through the bridge. Most
 * accessors forward to the AppSettings instance fetched once in the constructor. The render-debug
 * flags and the memory display live only in the X5 core wizard, and Q-Head is written to both but
 * read from the wizard. Use of the Chrome network stack is gated on ChromiumUtil reporting a
 * built-in Chromium.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;

public class WebSettingsJsApi {

    protected JsBridgeHost jsHost = null;
    private String hostUrl;

    /**
     * Fetched once in the constructor and shared by every settings accessor.
     */
    private AppSettings settings;

    public WebSettingsJsApi(JsBridgeHost host, String sUrl) {
        jsHost = host;
        hostUrl = sUrl;
        settings = BrowserEngine.getInstance().getPreferences();
        X5WebCoreEngine.getInstance().getWizard();
    }

    public boolean getHardwareAccelerated() {
        return settings.isHardwareAccelerated();
    }

    public void setLogFirstTextAndFirstScreen(boolean b) {
        settings.setLogFirstTextAndFirstScreen(b);
    }

    public boolean getLogFirstTextAndFirstScreen() {
        return settings.isLogFirstTextAndFirstScreen();
    }

    public void setSupportReadMode(boolean b) {
        settings.setSupportReadMode(b);
    }

    public boolean getSupportReadMode() {
        return settings.isSupportReadMode();
    }

    public void setShouldEncryptedRequest(boolean b) {
        settings.setShouldEncryptedRequest(b);
    }

    public boolean getShouldEncryptedRequest() {
        return settings.isShouldEncryptedRequest();
    }

    /**
     * Stores the address and port as given, without checks. getIPAddress and getIPPort read them
     * back.
     */
    public void setProxyIPAddress(String ipAddress, String port) {
        settings.setProxyIpAddress(ipAddress);
        settings.setProxyPort(port);
    }

    public boolean isX5ProxyEnabled() {
        return settings.isX5ProxyEnabled();
    }

    public void setX5Proxy(boolean b) {
        settings.setX5Proxy(b);
    }

    public boolean isX5ProxySpdyEnabled() {
        return settings.isX5ProxySpdyEnabled();
    }

    public void setX5ProxySpdy(boolean b) {
        settings.setX5ProxySpdy(b);
    }

    /**
     * Reads the wizard rather than AppSettings, so it reflects what the core was last told.
     */
    public boolean isX5QHeadEnabled() {
        return X5WebCoreEngine.getInstance().getWizard().isAllowQHead();
    }

    /**
     * Writes the preference and the wizard together, so isX5QHeadEnabled, which reads the wizard,
     * shows the change at once.
     */
    public void setX5QHead(boolean b) {
        settings.setX5QHead(b);
        X5WebCoreEngine.getInstance().getWizard().setAllowQHead(b);
    }

    public boolean isX5PreConnEnabled() {
        return settings.isX5PreConnEnabled();
    }

    public void setX5PreConn(boolean b) {
        settings.setX5PreConn(b);
    }

    public boolean getPackResource() {
        return settings.isPackResource();
    }

    public void setPackResource(boolean b) {
        settings.setPackResource(b);
    }

    public boolean getPackResourceWifi() {
        return settings.isPackResourceWifi();
    }

    public void setPackResourceWifi(boolean b) {
        settings.setPackResourceWifi(b);
    }

    public String getIPAddress() {
        return settings.getProxyIpAddress();
    }

    public String getIPPort() {
        return settings.getProxyPort();
    }

    public int getImageQuality() {
        return settings.getImageQuality();
    }

    /**
     * Accepts -1 through 6 inclusive; other values are ignored. 3 is stored and marked modified,
     * while 7 changes nothing, including the modified flag.
     */
    public void setImageQuality(long qual) {
        if (qual >= -1 && qual <= 6) {
            settings.setImageQuality((int) qual);
            settings.setImageQualityModified(true);
        }
    }

    public boolean isSupportWebP() {
        return settings.isSupportWebP();
    }

    public void setWebPSupport(boolean b) {
        settings.setWebPSupport(b);
    }

    public boolean isFlashFullScreen() {
        return settings.isFlashFullScreen();
    }

    public void setFlashFullScreen(boolean b) {
        settings.setFlashFullScreen(b);
    }
    
    /**
     * These debug flags are read from and written to the wizard only; AppSettings is never
     * touched.
     */
    public boolean getX5RenderTileDebug() {
        boolean isFlag = false;
        isFlag = X5WebCoreEngine.getInstance().getWizard().getX5RenderTileDebug();
        return isFlag;
    }

    public void setX5RenderTileDebug(boolean debug) {
        X5WebCoreEngine.getInstance().getWizard().setX5RenderTileDebug(debug);
    }
    
    public boolean getX5RenderMemoryDebug() {
        boolean isFlag = false;
        isFlag = X5WebCoreEngine.getInstance().getWizard().getX5RenderMemoryDebug();
        return isFlag;
    }

    public void setX5RenderMemoryDebug(boolean debug) {
        X5WebCoreEngine.getInstance().getWizard().setX5RenderMemoryDebug(debug);
    }
    
    public boolean getX5RenderPerformDebug() {
        boolean isFlag = false;
        isFlag = X5WebCoreEngine.getInstance().getWizard().getX5RenderPerformDebug();
        return isFlag;
    }

    public void setX5RenderPerformDebug(boolean debug) {
        X5WebCoreEngine.getInstance().getWizard().setX5RenderPerformDebug(debug);
    }
    
    /**
     * Memory-value display is likewise held only by the wizard.
     */
    public boolean getX5ShowMemValue() {
        boolean isFlag = false;
        isFlag = X5WebCoreEngine.getInstance().getWizard().isX5ShowMemValueEnabled();
        return isFlag;
    }

    public void setX5ShowMemValue(boolean show) {
        X5WebCoreEngine.getInstance().getWizard().setX5ShowMemValueEnabled(show);
    }

    /**
     * True only when Chromium is built in and the preference is on, so a stored true can still
     * read back as false.
     */
    public boolean isUseChromeNet() {
        return ChromiumUtil.isChromiumBuiltIn() && settings.isUseChromeNet();
    }

    /**
     * Without a built-in Chromium the call is ignored and the preference keeps its old value.
     */
    public void setUseChromeNet(boolean b) {
        if (ChromiumUtil.isChromiumBuiltIn()) {
            settings.setUseChromeNet(b);
        }
    }
    
    public boolean isChromiumBuiltIn() {
        return ChromiumUtil.isChromiumBuiltIn();
    }
}
