/*
 * Reads two integer settings from the browser engine's settings store on first use and caches them
 * in static fields. One is the download mode, returned as read. The other is the tip-show mode,
 * which loadTipConfig also splits into a popup flag and a bubble flag. Later calls return the
 * cached values.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * Title: SafetyConfig.java<br>
 * Description: 安全提示相关配置<br>
 */
public class SafetyConfig {

    /**
     * Set after the first read. While false, getWifiDlMode reads "AndroidGjWifiDl" with a default
     * of 4.
     */
    static boolean wifiDlLoaded;
    static int wifiDlMode;

    /**
     * Shared by getTipShowMode, shouldShowPopup and shouldShowBubble, so whichever runs first
     * loads all three tip fields together.
     */
    static boolean tipLoaded;
    static int tipShowMode;
    /** 是否显示气泡 */
    static boolean tipShowPopup;
    /** 是否显示地址栏提示 */
    static boolean tipShowBubble;

    public static int getWifiDlMode() {
        if (!wifiDlLoaded) {
            wifiDlMode = BrowserEngine.getInstance().getSettings()
                    .getInt("AndroidGjWifiDl", 4);
            wifiDlLoaded = true;
        }
        return wifiDlMode;
    }

    /**
     * @return value | annotation<br>
     *         0 | 显示气泡，显示地址栏提示<br>
     *         1 | 显示气泡，不显示地址栏提示<br>
     *         2 | 不显示气泡，显示地址栏提示<br>
     *         3 | 不显示气泡，不显示地址栏提示
     */
    public static int getTipShowMode() {
        if (!tipLoaded) {
            loadTipConfig();
            tipLoaded = true;
        }
        return tipShowMode;
    }

    /**
     * 是否显示气泡
     */
    public static boolean shouldShowPopup() {
        if (!tipLoaded) {
            loadTipConfig();
            tipLoaded = true;
        }
        return tipShowPopup;
    }

    /**
     * 是否显示地址栏提示
     */
    public static boolean shouldShowBubble() {
        if (!tipLoaded) {
            loadTipConfig();
            tipLoaded = true;
        }

        return tipShowBubble;
    }

    private static void loadTipConfig() {
        tipShowMode = BrowserEngine.getInstance().getSettings()
                .getInt("AndroidGjTipShow", 3);
        // Maps the mode to the two flags: 0 sets both true, 1 sets only tipShowPopup, 2 sets only
        // tipShowBubble, and 3 or any other value sets both false. tipShowMode itself keeps an
        // out-of-range value unchanged, so getTipShowMode can return it.
        switch (tipShowMode) {
            case 1:
                tipShowPopup = true;
                tipShowBubble = false;
                break;
            case 2:
                tipShowPopup = false;
                tipShowBubble = true;
                break;
            case 3:
                tipShowPopup = false;
                tipShowBubble = false;
                break;
            case 0:
                tipShowPopup = true;
                tipShowBubble = true;
                break;
            default:
                tipShowPopup = false;
                tipShowBubble = false;
                break;
        }
    }
}
