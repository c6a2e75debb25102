// Stand-in for the WeChat OpenSDK's response base: the WeChat app's answer to a request.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp
{
    public interface ErrCode
    {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode = ErrCode.ERR_OK;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle b)
    {
        errCode = b.getInt("wx_resp_errcode", ErrCode.ERR_OK);
        errStr = b.getString("wx_resp_errstr");
        transaction = b.getString("wx_resp_transaction");
    }
}
