// Stand-in for the WeChat OpenSDK's request base: a request the browser sends to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq
{
    public String transaction;

    /** 1 sign-in (SendAuth), 2 share (SendMessageToWX). */
    public abstract int getType();

    public void toBundle(Bundle b)
    {
        b.putInt("wx_req_type", getType());
        b.putString("wx_req_transaction", transaction);
    }
}
