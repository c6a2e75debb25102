package com.tencent.mtt.base.http;

import com.tencent.common.http.HttpRequesterBase;

/** The plain requester: HTTP without the browser's cookie store. */
public class AltHttpRequester extends HttpRequesterBase {
    public AltHttpRequester() {
        mCookieEnable = false;
    }
}
