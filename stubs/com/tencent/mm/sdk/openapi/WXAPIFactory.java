// Stand-in for the WeChat OpenSDK's factory: an API that hands requests to the WeChat app (package com.tencent.mm) by intent and reads its answers from the intent it sends back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory
{
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String ACTION_REQUEST = "com.tencent.mm.sdk.ACTION_REQUEST";

    /**
     * checkSignature is ignored here; the OpenSDK checks the WeChat app's signature when it is
     * true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature)
    {
        return new Api(context.getApplicationContext(), appId);
    }

    static class Api implements IWXAPI
    {
        private final Context context;
        private String appId;

        Api(Context context, String appId)
        {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId)
        {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled()
        {
            try
            {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }

        /**
         * Unlike the OpenSDK, no WeChat version check is made.
         */
        @Override
        public boolean isWXAppSupportAPI()
        {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req)
        {
            if (req == null || !isWXAppInstalled())
                return false;
            Bundle b = new Bundle();
            req.toBundle(b);
            b.putString("wx_app_id", appId);
            b.putString("wx_caller_package", context.getPackageName());
            Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(b)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null)
                return false;
            context.startActivity(intent);
            return true;
        }

        /**
         * Only answers reach the handler; the OpenSDK also passes WeChat's requests to onReq,
         * never called in this stub.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
        {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || handler == null || !b.containsKey("wx_resp_type"))
                return false;
            BaseResp resp;
            if (b.getInt("wx_resp_type") == SendAuth.TYPE)
                resp = new SendAuth.Resp();
            else
                resp = new BaseResp()
                {
                    @Override
                    public int getType()
                    {
                        return b.getInt("wx_resp_type");
                    }
                };
            resp.fromBundle(b);
            handler.onResp(resp);
            return true;
        }
    }
}
