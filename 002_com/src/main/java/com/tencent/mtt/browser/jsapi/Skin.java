/*
 * Exposes the skin manager's catalogue to pages: names of installed or downloading skins, install
 * state as progress, the current skin and night mode. Reads need no permission, while switching
 * skins, turning on night mode and starting a download each check allowed first and are silently
 * ignored when it fails. downloadSkin marks the item pending, so getDownloadingSkinList reports it
 * right away.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.base.resource.SkinItem;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** x5mtt.skin(): the skins on the device, their downloads, night mode; changes only for pages allowed to make them. */
public class Skin {
    private final JsBridgeHost host;
    private final String namespace;

    public Skin(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    private boolean allowed(String method) {
        // A page may change skins with an explicit permission of 1 for the method, or when it is
        // trusted.
        return host.getJsApiPermission(namespace + "." + method) == 1 || host.isTrustedPage();
    }

    private static SkinManager skins() {
        return BrowserEngine.getInstance().getSkinManager();
    }

    /**
     * Accepts {"name": "blue"} or the bare "blue"; malformed JSON gives null. Whitespace is
     * trimmed only for the check, so a bare name comes back unchanged.
     */
    private static String nameOf(String params) {
        if (params != null && params.trim().startsWith("{")) {
            try {
                return new JSONObject(params).optString("name");
            } catch (JSONException e) {
                return null;
            }
        }
        return params;
    }

    /** Names of the skins in the given download state (see SkinItem.status), as a JSON array. */
    private static String list(boolean downloading) {
        JSONArray names = new JSONArray();
        for (SkinItem item : skins().getSkinItems()) {
            // Status 2 or the pending flag counts as downloading. An item that is also installed
            // can appear in both lists.
            boolean isDownloading = item.status == 2 || item.pending;
            boolean onDevice = skins().isInstalled(item);
            if (downloading ? isDownloading : onDevice) {
                names.put(item.name);
            }
        }
        return names.toString();
    }

    public String getDownloadedSkinList() {
        return list(false);
    }

    public String getDownloadingSkinList() {
        return list(true);
    }

    /** 100 for a skin on the device, 0 for one being fetched or unknown. */
    public String getSkinDownloadProgress(String params) {
        SkinItem item = skins().findSkinByName(nameOf(params));
        // Progress has only two values: "100" when the skin is installed, else "0", with no value
        // in between.
        return item != null && skins().isInstalled(item) ? "100" : "0";
    }

    public String getUseingSkinName() {
        return skins().skinName;
    }

    public int getIsNightMode() {
        return skins().isNightMode() ? 1 : 0;
    }

    public int isNightMode() {
        return getIsNightMode();
    }

    public void setNightMode() {
        if (allowed("setNightMode")) {
            skins().switchSkin("night_mode", 2);
        }
    }

    /** Applies a skin on the device by name. */
    public void useSkin(String skinName) {
        SkinItem item = skins().findSkinByName(nameOf(skinName));
        // Unknown or uninstalled skins are ignored, and the switch uses the catalogue's own name
        // for the item.
        if (item != null && skins().isInstalled(item) && allowed("useSkin")) {
            skins().switchSkin(item.name, 0);
        }
    }

    /** Downloads a listed skin ({"name"} or its name) into the skins folder. */
    public void downloadSkin(String params) {
        SkinItem item = skins().findSkinByName(nameOf(params));
        // Nothing is downloaded for an unknown skin, one with no URL, one already installed, or
        // when the page is not allowed.
        if (item == null || item.url == null || item.url.length() == 0 || skins().isInstalled(item) || !allowed("downloadSkin")) {
            return;
        }
        // Set before the download starts so list(true) already reports the skin as downloading.
        item.pending = true;
        DownloadTask task = new DownloadTask();
        task.url = item.url;
        // The target file name goes in redirectUrl and the skins folder path in contentType.
        task.redirectUrl = skins().getSkinFileName(item);
        task.fileSize = item.size;
        task.contentType = BrowserFileHelper.getSkinsDir().getPath();
        task.canSplit = false;
        task.canResume = false;
        task.wifiOnly = false;
        // Adds one flag bit to the task's status and keeps the bits already set.
        task.status |= 0x20;
        BrowserEngine.getInstance().getPluginManager().startDownload(task);
    }
}
