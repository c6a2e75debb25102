package com.tencent.mtt.browser.push.service;

import java.net.URL;

/** The proxy that push-related HTTP requests go through on networks that need one (set by the proxy service). */
public class PushRequestHelper
{
    private static final PushRequestHelper instance = new PushRequestHelper();
    private volatile URL proxyUrl;

    public static PushRequestHelper getInstance()
    {
        return instance;
    }

    public void updateProxyUrl(URL url)
    {
        proxyUrl = url;
    }

    /** Null when requests go direct. */
    public URL getProxyUrl()
    {
        return proxyUrl;
    }
}
