/*
 * Declares only part of the X5 SDK's settings methods.
 */
package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5WebSettings: a web view's settings. */
public interface IX5WebSettings {

    enum TextSize { SMALLEST, SMALLER, NORMAL, LARGER, LARGEST }

    void setJavaScriptEnabled(boolean enabled);

    void setLoadsImagesAutomatically(boolean enabled);

    void setSupportZoom(boolean support);

    void setBuiltInZoomControls(boolean enabled);

    void setUseWideViewPort(boolean use);

    void setLoadWithOverviewMode(boolean overview);

    void setDomStorageEnabled(boolean enabled);

    void setDatabaseEnabled(boolean enabled);

    void setDatabasePath(String path);

    void setAppCachePath(String path);

    void setGeolocationDatabasePath(String path);

    void setAllowFileAccessFromFileURLs(boolean allow);

    void setAllowUniversalAccessFromFileURLs(boolean allow);

    void setSavePassword(boolean save);

    void setSaveFormData(boolean save);

    void setTextSize(TextSize size);

    void setUserAgent(String userAgent);
}
