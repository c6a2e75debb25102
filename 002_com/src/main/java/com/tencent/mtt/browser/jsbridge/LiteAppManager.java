package com.tencent.mtt.browser.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.ShortcutInstaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web apps ("lite apps") that a page puts on the desktop as shortcuts, for window.mtt's
 * installLiteApp, checkLiteAppInstallStatus and loadLiteApp. An app is a JSON object:
 * {"appid": "...", "name": "...", "url": "...", "icon": "&lt;base64 image&gt;"}; its url is its
 * key. The urls of installed apps are kept in the "lite_apps" preferences.
 */
final class LiteAppManager {
    static final int STATUS_NOT_INSTALLED = 0;
    static final int STATUS_INSTALLED = 1;

    private static final String PREFS = "lite_apps";

    private LiteAppManager() {
    }

    /** The app's name ("name", else "title"), "" when it has none. */
    static String getAppName(JSONObject app) {
        if (app == null) {
            return "";
        }
        String name = app.optString("name", "");
        return TextUtils.isEmpty(name) ? app.optString("title", "") : name;
    }

    /** What a failed or refused install answers: {"appid": ..., "result": -1}. */
    static String getErrorMessage(JSONObject app) {
        JSONObject result = new JSONObject();
        try {
            result.put("appid", app == null ? "" : app.optString("appid", ""));
            result.put("result", -1);
        } catch (JSONException e) {
        }
        return result.toString();
    }

    /**
     * Puts the app on the desktop and records it. An app without url or name fails: failCallback
     * gets getErrorMessage. On success successCallback gets {"appid": ..., "result": 0}. An empty
     * callback name is not called.
     */
    static void installApp(JsBridgeHost host, JSONObject app, String successCallback, String failCallback) {
        String url = app == null ? "" : app.optString("url", "");
        String name = getAppName(app);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            answer(host, failCallback, getErrorMessage(app));
            return;
        }
        int appId = parseAppId(app.optString("appid", ""));
        ShortcutInstaller.installShortcut(url, name, decodeIcon(app.optString("icon", "")), appId, true);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(url, name).commit();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("appid", app.optString("appid", ""));
            result.put("result", 0);
        } catch (JSONException e) {
        }
        answer(host, successCallback, result.toString());
    }

    /**
     * Tells the page whether the app is installed: callback gets STATUS_INSTALLED or
     * STATUS_NOT_INSTALLED. appJson is the app's JSON or just its url.
     */
    static void checkStatus(JsBridgeHost host, String appJson, String callback) {
        String url = urlOf(appJson);
        SharedPreferences prefs = prefs();
        boolean installed = !TextUtils.isEmpty(url) && prefs != null && prefs.contains(url);
        if (host != null && !TextUtils.isEmpty(callback)) {
            host.callJs(callback, new Object[]{installed ? STATUS_INSTALLED : STATUS_NOT_INSTALLED});
        }
    }

    /** Opens the app's url in a new tab; false when appJson names no url. */
    static boolean loadApp(JsBridgeHost host, String appJson) {
        String url = urlOf(appJson);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BrowserEngine.getInstance().openUrl(url, (byte) 0, 2);
        return true;
    }

    /** The "url" of a JSON app, or the text itself when it is not JSON. */
    static String urlOf(String appJson) {
        if (TextUtils.isEmpty(appJson)) {
            return "";
        }
        String text = appJson.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text).optString("url", "");
            } catch (JSONException e) {
                return "";
            }
        }
        return text;
    }

    static int parseAppId(String appId) {
        try {
            return Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Bitmap decodeIcon(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void answer(JsBridgeHost host, String callback, String message) {
        if (host != null && !TextUtils.isEmpty(callback)) {
            host.callJs(callback, new Object[]{message});
        }
    }

    private static SharedPreferences prefs() {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
