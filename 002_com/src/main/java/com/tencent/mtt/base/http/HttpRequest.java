package com.tencent.mtt.base.http;

import com.tencent.common.http.MttRequestBase;

/** A plain HTTP request carrying the device's default user agent. */
public class HttpRequest extends MttRequestBase {
    public HttpRequest() {
        setUserAgent(HttpUtils.getDefaultUserAgent());
    }
}
