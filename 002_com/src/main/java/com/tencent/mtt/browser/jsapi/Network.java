/*
 * Reports the device's connection type and, for pages allowed to ask, starts a location lookup
 * whose answer goes back to a page function named in the request. getApn reads the active
 * NetworkInfo from ConnectivityManager. getGeolocation parses the callback name, checks
 * permission, then gives the data storage two callbacks, one for a fix and one for a failure, and
 * each sends a JSON reply through host.callJs. getGeolocation returns as soon as locating starts,
 * before any answer arrives.
 */
package com.tencent.mtt.browser.jsapi;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONException;
import org.json.JSONObject;

/** x5mtt.network(): the connection type and the device's location for the page. */
public class Network {
    private final JsBridgeHost host;
    /**
     * Prefix of the permission key, so a namespace of "x5mtt" checks "x5mtt.getGeolocation".
     */
    private final String namespace;

    public Network(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    /** "wifi", the mobile network's subtype name (such as "lte"), or "none". */
    public String getApn() {
        // Each lookup may be null, and a missing context, service or active network all end as
        // "none".
        Context context = BrowserEngine.getInstance().getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Lowercased in the English locale so the result does not depend on the device language,
        // e.g. "LTE" becomes "lte"; an empty or null subtype gives "mobile".
        String sub = info.getSubtypeName();
        return sub == null || sub.length() == 0 ? "mobile" : sub.toLowerCase(java.util.Locale.ENGLISH);
    }

    /**
     * Locates the device for a page allowed to ask; params is {"callback": "fn"}, called with
     * {"ret": "true", "latitude", "longitude"} or {"ret": "false"}. False when the page may not ask or names no callback.
     */
    public boolean getGeolocation(String params) {
        final String callback;
        try {
            // Malformed or null params return false; a missing "callback" key gives "", which the
            // check below rejects.
            callback = new JSONObject(params).optString("callback");
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        // Allowed when the page is trusted or holds an explicit permission of 1 for this API.
        if (callback.length() == 0 || !(host.isLocationAllowed()
                || host.getJsApiPermission(namespace + ".getGeolocation") == 1)) {
            return false;
        }
        BrowserEngine.getInstance().getDataStorage().startLocating(new ValueCallback<Location>() {
            @Override
            public void onReceiveValue(Location value) {
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", "true");
                    // Coordinates go to the page as strings, e.g. 39.9 becomes "39.9".
                    json.put("latitude", Double.toString(value.getLatitude()));
                    json.put("longitude", Double.toString(value.getLongitude()));
                } catch (JSONException e) {
                    // If building the reply fails, the page gets no call at all.
                    return;
                }
                host.callJs(callback, new Object[]{json});
            }
        }, new ValueCallback<Bundle>() {
            @Override
            public void onReceiveValue(Bundle value) {
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", "false");
                } catch (JSONException e) {
                    return;
                }
                host.callJs(callback, new Object[]{json});
            }
        });
        // True only means locating started, not that a location was found.
        return true;
    }
}
