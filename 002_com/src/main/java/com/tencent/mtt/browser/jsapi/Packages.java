package com.tencent.mtt.browser.jsapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * x5mtt.packages(): the apps installed on the device, for pages allowed to see them. An app is given as
 * {"packageName", "versionName", "versionCode"}.
 */
public class Packages {
    private final JsBridgeHost host;
    private final String namespace;

    public Packages(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    private boolean allowed(String method) {
        return host != null && (host.getJsApiPermission(namespace + "." + method) == 1 || host.isTrustedPage());
    }

    private static PackageManager packageManager() {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null : context.getPackageManager();
    }

    static JSONObject describe(PackageInfo info) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("packageName", info.packageName);
        app.put("versionName", info.versionName == null ? "" : info.versionName);
        app.put("versionCode", info.versionCode);
        return app;
    }

    /** The installed app, or null. */
    static PackageInfo find(String packageName) {
        PackageManager pm = packageManager();
        if (pm == null || packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sends the user-installed apps to the page's callback: params is {"callback": "fn"}. */
    public void getAllInstalledApps(String params) {
        if (!allowed("getAllInstalledApps")) {
            return;
        }
        String callback;
        try {
            callback = new JSONObject(params).optString("callback");
        } catch (JSONException | NullPointerException e) {
            return;
        }
        PackageManager pm = packageManager();
        if (pm == null || callback.length() == 0) {
            return;
        }
        JSONArray apps = new JSONArray();
        List<PackageInfo> installed = pm.getInstalledPackages(0);
        for (PackageInfo info : installed) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            try {
                apps.put(describe(info));
            } catch (JSONException e) {
                // skipped
            }
        }
        host.callJs(callback, new Object[]{apps});
    }

    /** The app as JSON, or "" when it is not installed or the page may not ask. */
    public String getSingleApp(String packageName) {
        PackageInfo info = allowed("getSingleApp") ? find(packageName) : null;
        try {
            return info == null ? "" : describe(info).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** 1 when the app is installed, else 0. */
    public int isApkInstalled(String packageName) {
        return allowed("isApkInstalled") && find(packageName) != null ? 1 : 0;
    }

    /**
     * params is {"packageName", "versionCode"}: "0" not installed, "1" installed at that version or later, "2"
     * installed at an older version.
     */
    public String checkApplicationInstallStatus(String params) {
        if (!allowed("checkApplicationInstallStatus")) {
            return "0";
        }
        try {
            JSONObject json = new JSONObject(params);
            PackageInfo info = find(json.optString("packageName"));
            if (info == null) {
                return "0";
            }
            return info.versionCode >= json.optInt("versionCode", 0) ? "1" : "2";
        } catch (JSONException | NullPointerException e) {
            return "0";
        }
    }

    /** Opens the app at its launcher screen. */
    public void runApk(String packageName) {
        if (!allowed("runApk")) {
            return;
        }
        jsCallRunApk(packageName);
    }

    /** The package a call names: {"packageName": ...} or the name itself. */
    static String packageOf(String params) {
        if (params != null && params.trim().startsWith("{")) {
            try {
                return new JSONObject(params).optString("packageName");
            } catch (JSONException e) {
                return null;
            }
        }
        return params;
    }

    /** 0 when the app is installed, -1 when not. */
    public static int jsCallCheckPackageExist(String params) {
        return find(packageOf(params)) != null ? 0 : -1;
    }

    /** Opens the app at its launcher screen; false when it has none. */
    public static boolean jsCallRunApk(String params) {
        String packageName = packageOf(params);
        PackageManager pm = packageManager();
        Intent intent = pm == null || packageName == null ? null : pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BrowserEngine.getInstance().getContext().startActivity(intent);
        return true;
    }
}
