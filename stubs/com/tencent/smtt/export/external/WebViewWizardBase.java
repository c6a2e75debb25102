package com.tencent.smtt.export.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.CookieManager;

import com.tencent.smtt.service.SmttService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the X5 web engine's WebViewWizardBase, the loader that reaches into a downloaded core. In this build the
 * "core" is built in: classes named by the app (com.tencent.smtt.webkit.adapter.X5WebViewAdapter and the rest under
 * stubs/) are found on the app's own class loader, web views run on Android's own WebView and cookies live in Android's
 * CookieManager. Core features with no WebView counterpart (render debugging, log upload, DNS and plug-in tables) do
 * nothing.
 */
public class WebViewWizardBase {

    protected boolean mX5Used;
    protected boolean mIsDynamicMode;
    private String dexPath;
    private String libraryPath;
    private SmttService localService;
    private String iconDbPath;
    private boolean writeLogToFile;
    private boolean allowQHead;
    private boolean showMemValue;
    private final Map<String, String> qCookies = new HashMap<String, String>();

    public void setWizardMode(boolean x5Used, boolean dynamicMode) {
        mX5Used = x5Used;
        mIsDynamicMode = dynamicMode;
    }

    public boolean isDynamicMode() {
        return mIsDynamicMode;
    }

    /** Records where the core's dex lives; the built-in core needs no file, so nothing is loaded from it. */
    public void setDexLoader(Context context, String dexPath, String libraryPath) {
        this.dexPath = dexPath;
        this.libraryPath = libraryPath;
    }

    /** True when the context and library folder are usable, as the core needs both. */
    public boolean setContextHolderParams(Context context, String libraryPath) {
        if (context == null || libraryPath == null) {
            return false;
        }
        this.libraryPath = libraryPath;
        return true;
    }

    public void initCookieModule(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public void setLocalSmttService(SmttService service) {
        this.localService = service;
    }

    public SmttService getLocalSmttService() {
        return localService;
    }

    private Class<?> findClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, WebViewWizardBase.class.getClassLoader());
    }

    public Object newInstance(boolean dynamic, String className) {
        return newInstance(dynamic, className, new Class[0]);
    }

    /** A new object of the core's class, or null when the core has no such class. */
    public Object newInstance(boolean dynamic, String className, Class<?>[] types, Object... args) {
        try {
            return findClass(className).getConstructor(types == null ? new Class[0] : types).newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    /** The static method's result, or null when the core lacks it. */
    public Object invokeStaticMethod(boolean dynamic, String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = findClass(className).getMethod(methodName, types == null ? new Class[0] : types);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    public Object invokeMethod(boolean dynamic, Object target, String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = findClass(className).getMethod(methodName, types == null ? new Class[0] : types);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getStaticField(boolean dynamic, String className, String fieldName) {
        try {
            return findClass(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public void setStaticBooleanField(String className, String fieldName, boolean value) {
        try {
            Field field = findClass(className).getField(fieldName);
            field.setBoolean(null, value);
        } catch (Exception e) {
            // the core has no such switch
        }
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public String getCookie(String url, boolean privateBrowsing) {
        return getCookie(url);
    }

    /** Stores each Set-Cookie header of a response for its URL. */
    public void setCookie(URL url, Map<String, List<String>> headers) {
        if (url == null || headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie") && header.getValue() != null) {
                for (String value : header.getValue()) {
                    CookieManager.getInstance().setCookie(url.toString(), value);
                }
            }
        }
    }

    /** The browser's own cookie, kept apart from the pages' cookies, per host. */
    public synchronized void setQCookie(String url, String cookie) {
        String host = hostOf(url);
        if (host != null) {
            qCookies.put(host, cookie);
        }
    }

    public synchronized String getQCookie(String url) {
        String host = hostOf(url);
        return host == null ? null : qCookies.get(host);
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public void clearCookie(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        synchronized (this) {
            qCookies.clear();
        }
    }

    public void syncImmediately() {
        CookieManager.getInstance().flush();
    }

    /** The core's cached copy of a resource; the built-in core keeps none. */
    public Object getInputStream(String url) {
        return null;
    }

    public void preConnect(boolean coreNetworkStack, String url) {
    }

    public void clearDns() {
    }

    public void clearCache() {
    }

    public void clearPasswords(Context context) {
    }

    public void clearFormData(Context context) {
    }

    public void SmttPermanentPermissions_clearAllPermanentPermission() {
    }

    public void ScaleManager_destroy() {
    }

    public void HTML5NotificationPresenter_exitCleanUp() {
    }

    public void refreshPlugins(Context context, boolean reload) {
    }

    public void liveLog(String content) {
    }

    public Object getCrashExtraMessage() {
        return "";
    }

    public void setWebCoreLogWrite2FileFlag(boolean write) {
        writeLogToFile = write;
    }

    public boolean isWritingWebCoreLogToFile() {
        return writeLogToFile;
    }

    public boolean isUploadingWebCoreLog2Server() {
        return false;
    }

    public void uploadWebCoreLog2Server() {
    }

    public Object base64Encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public void openIconDB(String path) {
        iconDbPath = path;
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    public void closeIconDB() {
        iconDbPath = null;
    }

    /** The page's stored icon; the built-in core stores none. */
    public Bitmap getIconForPageUrl(String url) {
        return null;
    }

    public boolean isAllowQHead() {
        return allowQHead;
    }

    public void setAllowQHead(boolean allow) {
        allowQHead = allow;
    }

    public boolean isX5ShowMemValueEnabled() {
        return showMemValue;
    }

    public void setX5ShowMemValueEnabled(boolean enabled) {
        showMemValue = enabled;
    }

    /** The plug-in's download address; the built-in core knows none. */
    public String getPluginDownloadURL(Context context, String mimeType, String pageUrl, String pluginUrl) {
        return null;
    }
}
