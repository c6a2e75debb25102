/*
 * Puts one settings API in front of two engines: each constructor stores either the X5 settings
 * object or the system WebView's and leaves the other field null. Each forwarding method tests the
 * X5 field first and otherwise calls the system one. Path settings reach only the X5 core, and
 * content and file access reach only the system WebView. App cache, page cache capacity, image
 * quality and night mode are only stored in fields here for callers to read back. No method
 * switches engines after construction.
 */
package com.tencent.mtt.base.webview;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

/**
 * The settings of a BrowserWebView, over the X5 web view's or the system WebView's own. Settings that only the X5
 * core knew (page cache size, image quality, night mode) are kept here and read back by the page.
 */
public class WebSettingsWrapper {
    /**
     * Each constructor fills one of these two and leaves the other null; forwarding methods test
     * x5Settings first, so their else branch relies on the system object having been given.
     */
    private final IX5WebSettings x5Settings;
    private final android.webkit.WebSettings systemSettings;
    /**
     * Zero until setPageCacheCapacity is called; stored only and not passed to either engine.
     */
    private int pageCacheCapacity;
    /**
     * Starts true, so a wrapper reports high image quality until setImageQuality(false) is called.
     */
    private boolean imageQuality = true;
    private boolean nightMode;
    private boolean appCacheEnabled;
    private long appCacheMaxSize;

    public WebSettingsWrapper(IX5WebSettings settings) {
        this.x5Settings = settings;
        this.systemSettings = null;
    }

    public WebSettingsWrapper(android.webkit.WebSettings settings) {
        this.x5Settings = null;
        this.systemSettings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        if (x5Settings != null) {
            x5Settings.setJavaScriptEnabled(enabled);
        } else {
            systemSettings.setJavaScriptEnabled(enabled);
        }
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        if (x5Settings != null) {
            x5Settings.setSavePassword(save);
        } else {
            systemSettings.setSavePassword(save);
        }
    }

    @SuppressWarnings("deprecation")
    public void setSaveFormData(boolean save) {
        if (x5Settings != null) {
            x5Settings.setSaveFormData(save);
        } else {
            systemSettings.setSaveFormData(save);
        }
    }

    public void setDomStorageEnabled(boolean enabled) {
        if (x5Settings != null) {
            x5Settings.setDomStorageEnabled(enabled);
        } else {
            systemSettings.setDomStorageEnabled(enabled);
        }
    }

    public void setDatabaseEnabled(boolean enabled) {
        if (x5Settings != null) {
            x5Settings.setDatabaseEnabled(enabled);
        } else {
            systemSettings.setDatabaseEnabled(enabled);
        }
    }

    /** The system WebView picks its own folder; only the X5 core takes one. */
    public void setDatabasePath(String path) {
        if (x5Settings != null) {
            x5Settings.setDatabasePath(path);
        }
    }

    /**
     * Like setDatabasePath, this does nothing when wrapping the system WebView.
     */
    public void setAppCachePath(String path) {
        if (x5Settings != null) {
            x5Settings.setAppCachePath(path);
        }
    }

    public void setGeolocationDatabasePath(String path) {
        if (x5Settings != null) {
            x5Settings.setGeolocationDatabasePath(path);
        }
    }

    /**
     * Only recorded here; neither engine's settings object is told, so the value matters only to
     * code that reads isAppCacheEnabled.
     */
    public void setAppCacheEnabled(boolean enabled) {
        appCacheEnabled = enabled;
    }

    public boolean isAppCacheEnabled() {
        return appCacheEnabled;
    }

    /**
     * Stored as given with no range check; 0 until set.
     */
    public void setAppCacheMaxSize(long size) {
        appCacheMaxSize = size;
    }

    public long getAppCacheMaxSize() {
        return appCacheMaxSize;
    }

    /** How many pages the back/forward cache keeps. */
    public void setPageCacheCapacity(int capacity) {
        pageCacheCapacity = capacity;
    }

    public int getPageCacheCapacity() {
        return pageCacheCapacity;
    }

    public void setLoadsImagesAutomatically(boolean load) {
        if (x5Settings != null) {
            x5Settings.setLoadsImagesAutomatically(load);
        } else {
            systemSettings.setLoadsImagesAutomatically(load);
        }
    }

    /**
     * This and setImageLoadEnabled both end in setLoadsImagesAutomatically, so the three setters
     * have one effect.
     */
    public void setLoadsImages(boolean load) {
        setLoadsImagesAutomatically(load);
    }

    public void setImageLoadEnabled(boolean load) {
        setLoadsImagesAutomatically(load);
    }

    /** High image quality (true) or the data-saving one. */
    public void setImageQuality(boolean high) {
        imageQuality = high;
    }

    public boolean getImageQuality() {
        return imageQuality;
    }

    public void setNightMode(boolean night) {
        nightMode = night;
    }

    /** The skin mode the browser reports: 1 at night, 0 by day. */
    public void setSkinMode(int mode) {
        // Any mode other than 1, such as 0, 2 or -1, turns night mode off; setSkinMode(1) makes
        // isNightMode() return true.
        setNightMode(mode == 1);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        if (x5Settings != null) {
            x5Settings.setLoadWithOverviewMode(overview);
        } else {
            systemSettings.setLoadWithOverviewMode(overview);
        }
    }

    @SuppressWarnings("deprecation")
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        if (x5Settings != null) {
            x5Settings.setAllowFileAccessFromFileURLs(allow);
        } else {
            systemSettings.setAllowFileAccessFromFileURLs(allow);
        }
    }

    @SuppressWarnings("deprecation")
    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        if (x5Settings != null) {
            x5Settings.setAllowUniversalAccessFromFileURLs(allow);
        } else {
            systemSettings.setAllowUniversalAccessFromFileURLs(allow);
        }
    }

    /** The X5 core always allows content and file access; the system WebView is told. */
    public void setAllowContentAccess(boolean allow) {
        // Tests systemSettings rather than x5Settings, so with an X5 wrapper this call does
        // nothing.
        if (systemSettings != null) {
            systemSettings.setAllowContentAccess(allow);
        }
    }

    public void setAllowFileAccess(boolean allow) {
        if (systemSettings != null) {
            systemSettings.setAllowFileAccess(allow);
        }
    }

    public void setUserAgent(String userAgent) {
        if (x5Settings != null) {
            x5Settings.setUserAgent(userAgent);
        } else {
            // The system WebView names this setter setUserAgentString; both receive the whole user
            // agent string unchanged.
            systemSettings.setUserAgentString(userAgent);
        }
    }
}
