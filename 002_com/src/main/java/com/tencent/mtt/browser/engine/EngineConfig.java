package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.x5.core.H5FileSystemType;
import com.tencent.mtt.browser.x5.core.X5CoreManager;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.loader.X5Loader;
import com.tencent.mtt.browser.x5.settings.X5Settings;
import com.tencent.smtt.export.internal.WebViewWizard;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The web core in use and its configuration. This base class is the system WebView's engine: cookies go to Android's
 * CookieManager and the core is ready as soon as it is loaded. X5WebCoreEngine is the X5 engine, chosen by
 * getInstance() while X5Settings allows it. Listeners registered before the core is ready are told once it is.
 */
public class EngineConfig implements Loadable, com.tencent.mtt.browser.ShutdownHandler {

    /** Told when the engine has loaded. Callers implement it under several names; each is called at that moment. */
    public interface SkinDownloadListener {
        default void onReady() {
        }

        default void onLoaded() {
        }

        default void onSkinDownloaded() {
        }

        default void refresh() {
        }

        /** Told when loading begins (listeners added through addLoadListener). */
        default void onSkinLoadStart() {
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    private static EngineConfig current;
    private static final DebugLog debugLog = new DebugLog();

    protected final Context appContext;
    /** True once the core has loaded and can make web views. */
    protected volatile boolean wizardReady;
    private volatile boolean loaded;
    private volatile boolean x5Failed;
    private final List<SkinDownloadListener> listeners = new ArrayList<SkinDownloadListener>();
    private final List<SkinDownloadListener> loadListeners = new ArrayList<SkinDownloadListener>();
    private final List<ReadyCallback> readyCallbacks = new ArrayList<ReadyCallback>();
    private X5Loader configLoader;
    /** The one callback and listener a window keeps with the engine (windows clear theirs on resume). */
    private ReadyCallback windowCallback;
    private SkinDownloadListener windowListener;
    private volatile int themeStyle;
    private volatile String lastSearchPrefix;
    private volatile String validWindowUrl;

    /** Message 1: loading finished (success or not); listeners are told on the main thread. */
    protected final Handler mLoadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyReady();
            }
        }
    };

    public EngineConfig(Context ctx) {
        this.appContext = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The engine in use, made on first call: the X5 engine unless X5Settings turns it off, else the system one. */
    public static synchronized EngineConfig getInstance() {
        if (current == null) {
            Context ctx = BrowserEngine.getInstance().getContext();
            current = X5Settings.getInstance(ctx).isX5Enabled() ? new X5WebCoreEngine(ctx) : new EngineConfig(ctx);
        }
        return current;
    }

    /** The engine if one was made, else null. */
    public static synchronized EngineConfig peekInstance() {
        return current;
    }

    public static EngineConfig getCurrent() {
        return getInstance();
    }

    public static EngineConfig getInstanceOrNull() {
        return peekInstance();
    }

    public static EngineConfig getConfig() {
        return peekInstance();
    }

    /** Replaces the engine in use (a restart of the core, or a test's own engine). */
    public static synchronized void setInstance(EngineConfig config) {
        current = config;
    }

    /** True when a web core can run on this device: the system WebView is always there. */
    public static boolean isAvailable(Context context) {
        return context != null;
    }

    public static DebugLog getDebugConfig() {
        return debugLog;
    }

    public static DebugLog getLogger() {
        return debugLog;
    }

    // ---- loading ----

    /** Loads the core. The system WebView needs nothing, so it is ready at once. Runs once. */
    @Override
    public void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        notifyLoadStart();
        wizardReady = true;
        mLoadingHandler.sendEmptyMessage(1);
    }

    /** Loads and installs the core's files in the background startup pool. */
    public synchronized Loadable getConfigLoader() {
        if (configLoader == null) {
            configLoader = new X5Loader(appContext);
        }
        return configLoader;
    }

    /** The X5 core could not be loaded: pages fall back to the system WebView for this run. */
    protected void onCoreLoadFailed() {
        x5Failed = true;
        wizardReady = true;
    }

    /** Turns X5 off from the next start on, and at once for new pages. */
    public void disableX5() {
        x5Failed = true;
        X5Settings.getInstance(appContext).setX5Enabled(false);
    }

    /** On exit (a ShutdownHandler): the cookies go to disk and the listeners are dropped. */
    @Override
    public void shutdown() {
        try {
            CookieManager.getInstance().flush();
        } catch (RuntimeException e) {
            // no WebView installed: nothing to write
        }
        synchronized (this) {
            listeners.clear();
            loadListeners.clear();
            readyCallbacks.clear();
        }
    }

    // ---- state ----

    /** True for the X5 engine. */
    public boolean isSupported() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isX5Core() {
        return isSupported();
    }

    /** X5 is the engine, allowed by the settings, and has not failed. */
    public boolean isX5Enabled() {
        return isSupported() && !x5Failed;
    }

    public boolean isX5Available() {
        return isX5Enabled() && X5CoreManager.getInstance(appContext).isAvailable();
    }

    /** The core is loaded and is X5. */
    public boolean isCoreEnabled() {
        return isX5Enabled() && wizardReady;
    }

    public boolean isCoreLoaded() {
        return wizardReady;
    }

    public boolean isX5CoreLoaded() {
        return isCoreEnabled();
    }

    public boolean isX5Ready() {
        return isCoreEnabled();
    }

    public boolean isReady() {
        return wizardReady;
    }

    public boolean isCoreReady() {
        return wizardReady;
    }

    public boolean isInitialized() {
        return wizardReady;
    }

    /** Tabs make their web views once the core has loaded (X5 or, failing it, the system one); until then they keep the load. */
    public boolean isWebViewEnabled() {
        return wizardReady;
    }

    public boolean isEnabled() {
        return wizardReady;
    }

    /** True when this engine replaces the one the user chose (X5 failed or was turned off). */
    public boolean isAlternateCore() {
        return isSupported() && x5Failed;
    }

    /** The core's version, or null for the system WebView. */
    public String getCoreVersion() {
        return null;
    }

    public String getX5Version() {
        String version = getCoreVersion();
        return version == null ? "" : version;
    }

    /** The X5 engine's shared features (qb_bridge, native video) exist only with the core running. */
    public boolean isNewJsBridge() {
        return isCoreEnabled();
    }

    public boolean isNativeVideoEnabled() {
        return isCoreEnabled();
    }

    /** Plug-ins (flash, video players) and the page tools run inside the X5 core only. */
    public boolean isPluginSupported() {
        return isCoreEnabled();
    }

    public boolean isPageToolsEnabled() {
        return isCoreEnabled();
    }

    /** A page's JavaScript bridge passes strings and numbers only, on either engine, so JSON goes as text. */
    public boolean isJsonArgSupported() {
        return false;
    }

    public boolean isJsObjectArgSupported() {
        return false;
    }

    /** Whether pages are drawn with hardware acceleration (the user's setting). */
    public boolean isHardwareAccelerated() {
        return BrowserEngine.getInstance().getPreferences().isHardwareAccelerated();
    }

    /** Pages are saved as web archives (MHT) by either engine. */
    public boolean isMhtSupported() {
        return true;
    }

    public boolean isMhtEnabled() {
        return isMhtSupported();
    }

    public boolean isDebugEnabled() {
        return debugLog.isLogEnabled();
    }

    public void setLogEnabled(boolean enabled) {
        debugLog.enableLog(enabled);
    }

    // ---- listeners ----

    /** Told when the core is ready; told at once when it already is. */
    public void addListener(SkinDownloadListener listener) {
        synchronized (this) {
            if (!wizardReady) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                return;
            }
        }
        tell(listener);
    }

    public synchronized void removeListener(SkinDownloadListener listener) {
        listeners.remove(listener);
        loadListeners.remove(listener);
    }

    public void addSkinDownloadListener(SkinDownloadListener listener) {
        addListener(listener);
    }

    /** Told when loading starts, and when it is done. */
    public synchronized void addLoadListener(SkinDownloadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
        addListener(listener);
    }

    public void addReadyCallback(ReadyCallback callback) {
        synchronized (this) {
            if (!wizardReady) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.onReady();
    }

    private static void tell(SkinDownloadListener listener) {
        listener.onReady();
        listener.onLoaded();
        listener.onSkinDownloaded();
        listener.refresh();
    }

    private void notifyLoadStart() {
        List<SkinDownloadListener> copy;
        synchronized (this) {
            copy = new ArrayList<SkinDownloadListener>(loadListeners);
        }
        for (SkinDownloadListener listener : copy) {
            listener.onSkinLoadStart();
        }
    }

    /** Tells each waiting listener and callback once. */
    protected void notifyReady() {
        List<SkinDownloadListener> waiting;
        List<ReadyCallback> callbacks;
        synchronized (this) {
            waiting = new ArrayList<SkinDownloadListener>(listeners);
            callbacks = new ArrayList<ReadyCallback>(readyCallbacks);
            listeners.clear();
            readyCallbacks.clear();
        }
        for (SkinDownloadListener listener : waiting) {
            tell(listener);
        }
        for (ReadyCallback callback : callbacks) {
            callback.onReady();
        }
    }

    /** Replaces the window's callback (null drops it); it is told when the core is ready, at once if it is. */
    public void setCallback(ReadyCallback callback) {
        synchronized (this) {
            readyCallbacks.remove(windowCallback);
            windowCallback = callback;
        }
        if (callback != null) {
            addReadyCallback(callback);
        }
    }

    /** Replaces the home page's listener (null drops it); it is told when the core is ready, at once if it is. */
    public void setPushListener(SkinDownloadListener listener) {
        synchronized (this) {
            listeners.remove(windowListener);
            windowListener = listener;
        }
        if (listener != null) {
            addListener(listener);
        }
    }

    // ---- what the browser tells the engine, and asks of it under other names ----

    /** The theme the browser applied (a style resource). */
    public void onThemeChanged(int theme) {
        themeStyle = theme;
    }

    /** The search address the last search went to, and the address last opened in a valid window. */
    public void setLastSearchPrefix(String prefix) {
        lastSearchPrefix = prefix;
    }

    public void setValidWindowUrl(String url) {
        validWindowUrl = url;
    }

    /** The core's saved record of the last actions, which crash reports carry ("" when there is none). */
    public String getActionHistory() {
        return getCrashExtraMessage2();
    }

    /** What an offline download of url carries beside it: the cookie the site's pages hold. */
    public String getExtraInfo(String url) {
        return getCookie(url);
    }

    /** Pages that come in two addresses pick theirs by the core, as PackageUtils does for the browser query. */
    public boolean isDefaultRegion() {
        return isX5Core();
    }

    public boolean shouldUsePrimaryUrl() {
        return isX5Core();
    }

    public void onNetworkConnected() {
        onConnectivityChanged();
    }

    /** Requests of type 104 send the plain agent while the user keeps the default agent (mode 0). */
    public boolean useDefaultUserAgent() {
        return BrowserEngine.getInstance().getPreferences().getUserAgentMode() == 0;
    }

    /** The browser's activity is not in front (paused). */
    public boolean isPaused() {
        return !BrowserEngine.getInstance().isResumed();
    }

    /** The user opened url from the address bar: the X5 core's network predictor learns it. */
    public void markUrl(String url) {
        if (this instanceof X5WebCoreEngine && isCoreEnabled()) {
            WebViewWizard wizard = ((X5WebCoreEngine) this).getWizard();
            if (wizard != null) {
                wizard.onPredictorOpenUrl(url);
            }
        }
    }

    // ---- switches of this build, kept in the "engine_switches" preferences; each default is what its callers imply ----

    public static final String SWITCHES = "engine_switches";

    public static boolean isSwitchOn(Context ctx, String key, boolean defaultValue) {
        return ctx == null ? defaultValue
                : ctx.getSharedPreferences(SWITCHES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /** The settings' push, Wi-Fi download and traffic-push rows. */
    public boolean isPushSupported() {
        return isSwitchOn(appContext, "push_supported", true);
    }

    public boolean isWifiDownloadSupported() {
        return isSwitchOn(appContext, "wifi_download_supported", true);
    }

    public boolean isFlowPushSupported() {
        return isSwitchOn(appContext, "flow_push_supported", true);
    }

    public boolean isIconCacheEnabled() {
        return isSwitchOn(appContext, "icon_cache_enabled", true);
    }

    public boolean isLocalViewerEnabled() {
        return isSwitchOn(appContext, "local_viewer_enabled", true);
    }

    /** Searches ask the server for tips shown over the result page. */
    public boolean isNativeTipsEnabled() {
        return isSwitchOn(appContext, "native_tips_enabled", true);
    }

    /** The episode download toast links to the download list. */
    public boolean isShowDownloadTips() {
        return isSwitchOn(appContext, "show_download_tips", true);
    }

    public boolean isSpecialCardEnabled() {
        return isSwitchOn(appContext, "special_card_enabled", true);
    }

    /** On tablets the tab strip is laid out again for the real width at the content's first layout. */
    public boolean needsFirstLayout() {
        return isSwitchOn(appContext, "first_layout", true);
    }

    /** The qb://video/myvideo pages open. */
    public static boolean isMyVideoEnabled(Context context) {
        return isSwitchOn(context, "my_video_enabled", true);
    }

    /** Pages opened in the background show no toast. */
    public static boolean isSilentOpen(Context context) {
        return isSwitchOn(context, "silent_open", false);
    }

    // ---- cookies, storage and cached data (the system WebView's; X5WebCoreEngine uses the core's) ----

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public String getCookie(String url, boolean privateBrowsing) {
        return getCookie(url);
    }

    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    /** Stores each Set-Cookie header of a response. */
    public void setCookie(URL url, Map<String, List<String>> headers) {
        if (url == null || headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                for (String value : header.getValue()) {
                    setCookie(url.toString(), value);
                }
            }
        }
    }

    public void setCookie(URL url, Map<String, List<String>> headers, boolean privateBrowsing) {
        setCookie(url, headers);
    }

    public void setCookies(URL url, Map<String, List<String>> headers) {
        setCookie(url, headers);
    }

    /** The browser's own cookie for a site; the system WebView keeps none apart from the pages'. */
    public String getQCookie(String url) {
        return null;
    }

    public void setQCookie(String url, String cookie) {
    }

    public void clearCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void clearCookies() {
        clearCookie();
    }

    public void clearCache() {
        WebStorage.getInstance().deleteAllData();
        if (appContext != null) {
            deleteTree(appContext.getCacheDir(), false);
        }
    }

    public void clearWebCache() {
        clearCache();
    }

    @SuppressWarnings("deprecation")
    public void clearFormData() {
        if (appContext != null) {
            WebViewDatabase.getInstance(appContext).clearFormData();
        }
    }

    @SuppressWarnings("deprecation")
    public void clearPasswords() {
        if (appContext != null) {
            WebViewDatabase.getInstance(appContext).clearHttpAuthUsernamePassword();
        }
    }

    public void clearPermanentPermissions() {
        GeolocationPermissions.getInstance().clearAll();
    }

    public void clearGeolocationPermissions() {
        clearPermanentPermissions();
    }

    /** Cookies, cache, form data, passwords and permissions together. */
    public void clearPrivateData() {
        clearCookie();
        clearCache();
        clearFormData();
        clearPasswords();
        clearPermanentPermissions();
    }

    public void clearDns() {
    }

    private static void deleteTree(File dir, boolean self) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child, true);
            }
        }
        if (self && dir != null) {
            dir.delete();
        }
    }

    /** Web storage of a site; only the X5 core hands it out. */
    public Map<String, String> getLocalStorage(String url) {
        return null;
    }

    public String getH5FileSystemDir(String origin, H5FileSystemType type) {
        return null;
    }

    /** The core's cached copy of a resource, or null. */
    public InputStream getInputStream(String url) {
        return null;
    }

    public InputStream openStream(String url) {
        return getInputStream(url);
    }

    public void preConnect(String url) {
    }

    public void refreshPlugins() {
    }

    public void onConnectivityChanged() {
    }

    // ---- the core's logs ----

    public void liveLog2(String content) {
        debugLog.log(content);
    }

    public String getCrashExtraMessage2() {
        return "";
    }

    public void setWebCoreLogToFile(boolean flag) {
    }

    public boolean isWritingLogToFile() {
        return false;
    }

    public boolean isUploadingLog() {
        return false;
    }

    public void uploadWebCoreLog() {
    }

    public void uploadFile2Server(String filePath) {
    }

    public String[] getLivelogZipPath() {
        return null;
    }

    /** Forces software drawing for activities whose window has no hardware acceleration. */
    public static boolean isSoftwareRenderingForced(Activity activity) {
        return activity == null || activity.getWindow() == null
                || (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0;
    }

    /**
     * The debug log: lines are kept in memory while it is on (the last 500) and written to files/debug/ on dump.
     */
    public static class DebugLog {
        private static final int MAX_LINES = 500;
        private final LinkedList<String> lines = new LinkedList<String>();
        private volatile boolean enabled;
        private volatile boolean dumping;
        private String tag = "engine";

        public boolean isLogEnabled() {
            return enabled;
        }

        /** True while a dump is being written; no new one is offered then. */
        public boolean isLogAvailable() {
            return dumping;
        }

        public synchronized void enableLog(boolean enable) {
            enabled = enable;
            if (enable) {
                lines.clear();
            }
        }

        public synchronized void setDebugTag(String tag) {
            if (tag != null && tag.length() > 0) {
                this.tag = tag;
            }
        }

        public synchronized void log(String line) {
            if (!enabled || line == null) {
                return;
            }
            lines.add(System.currentTimeMillis() + " " + line);
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }

        public synchronized List<String> getLines() {
            return new ArrayList<String>(lines);
        }

        /** Writes the kept lines to files/debug/<tag>.log; the file, or null when it could not be written. */
        public File dumpLog() {
            Context ctx = BrowserEngine.getInstance().getContext();
            if (ctx == null) {
                return null;
            }
            dumping = true;
            File dir = new File(ctx.getFilesDir(), "debug");
            dir.mkdirs();
            File file;
            synchronized (this) {
                file = new File(dir, tag + ".log");
            }
            try (FileWriter writer = new FileWriter(file)) {
                for (String line : getLines()) {
                    writer.write(line);
                    writer.write('\n');
                }
                return file;
            } catch (IOException e) {
                return null;
            } finally {
                dumping = false;
            }
        }
    }
}
