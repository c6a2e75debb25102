// Stand-in for the WeChat OpenSDK's API: talks to the WeChat app on the device through intents.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI
{
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands req to the WeChat app; false when no WeChat app takes it. */
    boolean sendReq(BaseReq req);

    /** Reads the WeChat app's answer from intent and gives it to handler; false when intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
