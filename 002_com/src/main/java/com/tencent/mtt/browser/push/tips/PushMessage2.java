package com.tencent.mtt.browser.push.tips;

import MTT.TokenFeatureRsp;

/**
 * A request to the push server for a page or feature: its url, the user (uid) and feature data,
 * or a tip's key and data; the answer, a push token, goes to callback.
 */
public class PushMessage2
{
    public String uid;
    public String feature;
    public String url;
    public String status;
    public String action;
    public String key;
    public byte[] data;
    public TokenCallback callback;

    public interface TokenCallback
    {
        void onTokenResult(TokenFeatureRsp rsp);
    }
}
