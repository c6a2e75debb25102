package com.tencent.mtt.browser.jsbridge;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What window.mtt does with the home page's quick links (the fast links of SnapshotManager), the bookmarks and the
 * history, for a page that passed JsBridge's permission check. A link is given to the page as {"appId", "title",
 * "url", "iconUrl"}.
 */
public class QuickLinkManager {
    /** How many recent history entries a page gets. */
    static final int HISTORY_COUNT = 50;

    private final JsBridgeHost host;

    public QuickLinkManager(JsBridgeHost host) {
        this.host = host;
    }

    private static SnapshotManager links() {
        return SnapshotManager.getInstance();
    }

    static JSONObject describe(AccountInfo2 item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", item.appId);
        json.put("title", item.title == null ? "" : item.title);
        json.put("url", item.url == null ? "" : item.url);
        json.put("iconUrl", item.iconUrl == null ? "" : item.iconUrl);
        return json;
    }

    private static JSONArray allLinks() {
        JSONArray array = new JSONArray();
        for (AccountInfo2 item : links().getAllItems()) {
            try {
                array.put(describe(item));
            } catch (JSONException e) {
                // skipped
            }
        }
        return array;
    }

    /**
     * Adds {"title", "url", "iconUrl", "appId"} to the home page (without an appId, under a new id as the grid's own
     * links): 0 added, 1 already there, -1 not given a title and address, -2 the home page is full.
     */
    public int addLink(String params) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
        String title = json.optString("title");
        String url = json.optString("url");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return -1;
        }
        if (links().hasUrl(url)) {
            return 1;
        }
        if (links().isFull()) {
            return -2;
        }
        boolean added = links().addFastLink(title, url, null, json.optString("iconUrl", null), json.optInt("appId", links().newId()),
                "js", null, null, null);
        return added ? 0 : -1;
    }

    /** 1 when the app is installed, 0 when not. */
    public int checkApk(String packageName) {
        return !TextUtils.isEmpty(packageName) && links().isPackageInstalled(packageName) ? 1 : 0;
    }

    /** The links on the home page now, so the page can tell what changed. */
    public String checkUpdate() {
        return allLinks().toString();
    }

    /** Sends the links to the page function named by callback. */
    public void getAllApps(String callback) {
        if (!TextUtils.isEmpty(callback)) {
            host.callJs(callback, new Object[]{allLinks()});
        }
    }

    /** Sends the link of an app id, or {}, to the page function named by callback. */
    public void getAppInfo(String appId, String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            AccountInfo2 item = links().getApp(Integer.parseInt(appId));
            if (item != null) {
                json = describe(item);
            }
        } catch (NumberFormatException | JSONException e) {
            // answers {}
        }
        host.callJs(callback, new Object[]{json});
    }

    /** 1 when the app is on the home page, 0 when not, -1 for a bad id. */
    public int isAppExit(String appId) {
        try {
            return links().hasApp(Integer.parseInt(appId)) ? 1 : 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The bookmarks at the top level, as [{"title", "url", "folder"}]. */
    public String getBookmarks() {
        JSONArray array = new JSONArray();
        List<Bookmark> children = BrowserEngine.getInstance().getBookmarkManager().getChildren(Bookmark.ROOT_ID);
        if (children != null) {
            for (Bookmark bookmark : children) {
                try {
                    array.put(new JSONObject().put("title", bookmark.title).put("url", bookmark.url)
                            .put("folder", bookmark.isFolder()));
                } catch (JSONException e) {
                    // skipped
                }
            }
        }
        return array.toString();
    }

    /** The most recent history, as [{"title", "url", "time"}]. */
    public String getHistory() {
        JSONArray array = new JSONArray();
        List<HistoryItem> items = BrowserEngine.getInstance().getHistoryManager().listRecent(HISTORY_COUNT);
        if (items != null) {
            for (HistoryItem item : items) {
                try {
                    array.put(new JSONObject().put("title", item.title).put("url", item.url)
                            .put("time", item.timestamp));
                } catch (JSONException e) {
                    // skipped
                }
            }
        }
        return array.toString();
    }

    /** Adds the app's link ({"appId", "title", "url", "iconUrl"}); the callback gets the addLink result. */
    public void install(String params, String callback) {
        answer(callback, addLink(params));
    }

    /** Replaces the app's link with the given one. */
    public void update(String params, String callback) {
        try {
            JSONObject json = new JSONObject(params);
            int appId = json.optInt("appId", -1);
            AccountInfo2 item = links().getApp(appId);
            String title = json.optString("title");
            String url = json.optString("url");
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                answer(callback, -1);
                return;
            }
            if (item != null && links().hasUrl(url) && links().findByUrl(url) != item) {
                answer(callback, 1);
                return;
            }
            if (item != null) {
                links().removeFastLink(item.id, false);
            }
        } catch (JSONException | NullPointerException e) {
            answer(callback, -1);
            return;
        }
        answer(callback, addLink(params));
    }

    /** Takes the app's link ({"appId"}) off the home page; the callback gets 0, or -1 when it was not there. */
    public void remove(String params, String callback) {
        int result = -1;
        try {
            AccountInfo2 item = links().getApp(new JSONObject(params).optInt("appId", -1));
            if (item != null && links().removeFastLink(item.id, true)) {
                result = 0;
            }
        } catch (JSONException | NullPointerException e) {
            // answers -1
        }
        answer(callback, result);
    }

    private void answer(String callback, int result) {
        if (!TextUtils.isEmpty(callback)) {
            host.callJs(callback, new Object[]{result});
        }
    }

    /** Opens the account window to sign in (args: the caller's callback, then the app id when given). */
    public void login(String[] args) {
        Bundle bundle = new Bundle();
        if (args != null && args.length > 1 && args[1] != null) {
            bundle.putString("appID", args[1]);
        }
        FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
    }

    public void openBookmarks() {
        FunctionWindowManager.getInstance().openFunctionWindow(101, new Bundle());
    }

    /** Reloads the links from storage. */
    public void refresh() {
        links().reload();
    }
}
