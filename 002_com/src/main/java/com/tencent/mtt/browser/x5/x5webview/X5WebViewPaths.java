package com.tencent.mtt.browser.x5.x5webview;

/** Where a page's file upload asked the camera to store its photo; read back when the camera returns no address. */
public class X5WebViewPaths {
    public static String photoPath;
}
