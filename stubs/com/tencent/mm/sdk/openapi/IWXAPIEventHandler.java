// Stand-in for the WeChat OpenSDK's handler of what the WeChat app sends back.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler
{
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
