// Stand-in for the favourites plug-in jar (com.tencent.mtt.collect.jar): there is no favourites server, so the
// favourites are kept on the device (a JSON list in the plug-in's preferences) for the signed-in account.
package com.tencent.mtt.external.collect.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.collect.inhost.ICollectEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is one per device: prefs() is not keyed by account, and saveLoginInfo only keeps the
 * account in memory for getCurrentUserInfo.
 */
public class CollectManager implements ICollectEntry {
    static final String PREFS = "collect_plugin";
    static final String KEY_ITEMS = "items";
    static final String KEY_ADDED = "has_added";

    private static CollectManager instance;

    private AccountInfo userInfo;
    private final List<String> searchHistory = new ArrayList<String>();

    public static synchronized CollectManager getInstance() {
        if (instance == null) {
            instance = new CollectManager();
        }
        return instance;
    }

    public void addFavoriteUrl(String title, String url, String summary, String imgurl, int colelctType) {
        addFavoriteUrl(title, url, summary, imgurl, null, null, null, colelctType);
    }

    public void addFavoriteUrl(String title, String url, String summary, String imgurl, String appurl,
            String nativeurl, String wxappname, int colelctType) {
        if (url == null) {
            return;
        }
        try {
            JSONArray items = new JSONArray(prefs().getString(KEY_ITEMS, "[]"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                if (!url.equals(items.getJSONObject(i).optString("url"))) {
                    kept.put(items.getJSONObject(i));
                }
            }
            JSONObject item = new JSONObject();
            item.put("title", title);
            item.put("url", url);
            item.put("summary", summary);
            item.put("imgurl", imgurl);
            item.put("appurl", appurl);
            item.put("nativeurl", nativeurl);
            item.put("wxappname", wxappname);
            item.put("type", colelctType);
            item.put("time", System.currentTimeMillis());
            kept.put(item);
            prefs().edit().putString(KEY_ITEMS, kept.toString()).apply();
        } catch (JSONException e) {
            // A broken list is started again.
            prefs().edit().remove(KEY_ITEMS).apply();
        }
    }

    /** The favourites in the order they were added (an address collected again moves to the end). */
    public List<JSONObject> getFavorites() {
        List<JSONObject> favorites = new ArrayList<JSONObject>();
        try {
            JSONArray items = new JSONArray(prefs().getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < items.length(); i++) {
                favorites.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
            // A broken list shows as empty.
        }
        return favorites;
    }

    /** Frees what is held in memory (the browser calls it when memory runs low); the favourites stay. */
    public void clear() {
        searchHistory.clear();
    }

    /**
     * contentLength is ignored. The saved page becomes a favourite titled fileName at retrieveUrl,
     * with type 0.
     */
    public void addMhtInfo(long contentLength, String retrieveUrl, String fileName) {
        addFavoriteUrl(fileName, retrieveUrl, null, null, 0);
    }

    /**
     * The hot words are only held in memory, and nothing in this class reads them back.
     */
    public void setSearchHistory(List<String> searchhotwords) {
        searchHistory.clear();
        if (searchhotwords != null) {
            searchHistory.addAll(searchhotwords);
        }
    }

    public void setCollectHasAdded() {
        prefs().edit().putBoolean(KEY_ADDED, true).apply();
    }

    public boolean getCollectHasAdded() {
        return prefs().getBoolean(KEY_ADDED, false);
    }

    public AccountInfo getCurrentUserInfo() {
        return userInfo;
    }

    public boolean saveLoginInfo(AccountInfo info) {
        userInfo = info;
        return info != null;
    }

    private SharedPreferences prefs() {
        return BrowserEngine.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
