// Stand-in for the WeChat OpenSDK's sign-in request and answer: the answer carries the auth code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth
{
    public static final int TYPE = 1;

    public static class Req extends BaseReq
    {
        public String scope;
        public String state;

        @Override
        public int getType()
        {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle b)
        {
            super.toBundle(b);
            b.putString("wx_req_scope", scope);
            b.putString("wx_req_state", state);
        }
    }

    /**
     * Holds only code and state; the OpenSDK's answer also carries url, lang and country.
     */
    public static class Resp extends BaseResp
    {
        public String code;
        public String state;

        @Override
        public int getType()
        {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle b)
        {
            super.fromBundle(b);
            code = b.getString("wx_resp_code");
            state = b.getString("wx_resp_state");
        }
    }
}
