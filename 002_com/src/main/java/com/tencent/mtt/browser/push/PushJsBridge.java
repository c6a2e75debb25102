package com.tencent.mtt.browser.push;

import org.json.JSONException;
import org.json.JSONObject;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge2.PushHandler;

/**
 * The "push" object of a page's script: passes the page's calls (such as tokenFeature, a push token
 * request) to the push module of the page's bridge host, which answers through the host.
 */
public class PushJsBridge
{
    private final PushHandler handler;

    public PushJsBridge(JsBridgeHost host)
    {
        handler = new PushHandler(host);
    }

    /** Runs method with params, a JSON object; the answer goes back under callbackId. */
    @JavascriptInterface
    public String exec(String method, String callbackId, String params)
    {
        JSONObject json;
        try
        {
            json = params == null || params.length() == 0 ? new JSONObject() : new JSONObject(params);
        }
        catch (JSONException e)
        {
            return null;
        }
        return handler.exec(method, callbackId, json);
    }
}
