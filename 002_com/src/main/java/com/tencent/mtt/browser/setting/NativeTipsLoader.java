/*
 * Asks the "adsense" service's getNativeInfo method for a tips response about a page, and hands
 * the result to the toolbar on the main thread. requestNativeInfo builds a NativeTipsReq with user
 * and device details, binds the page URL to the request and sends it. On success the bound URL and
 * the NativeTipsRsp are posted as message 9999 to a main-looper handler, which calls the toolbar's
 * updateTips.
 */
package com.tencent.mtt.browser.setting;

import MTT.BrokerUserInfo;
import MTT.NativeTipsReq;
import MTT.NativeTipsRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class NativeTipsLoader implements IWUPRequestCallBack {

    /**
     * Bound to the main looper, so updateTips runs on the UI thread whichever thread calls
     * postTips.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 1 builds a fixed response (tipsType 1, subType 0) and sends it through
                // the same path as a server response, with msg.obj taken as the URL.
                case 1: {
                        NativeTipsRsp rsp = new NativeTipsRsp();
                        rsp.tipsType = 1;
                        rsp.subType = 0;
                        rsp.content = "asdasd";
                        rsp.actionText = "打开";
                        postTips((String)msg.obj, rsp);
                    }
                    break;
                case 9999:
                    BrowserEngine.getInstance().getToolbarManager().updateTips((NativeTipsRsp)msg.obj, msg.getData().getString("url"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any exception stops filling at that field. The object is still returned, with later fields
     * left at their defaults.
     */
    private BrokerUserInfo buildUserInfo() {
        BrokerUserInfo ret = new BrokerUserInfo();
        try {
            ret.userId = BrowserEngine.getInstance().getWupFactory().getUserId();
            ret.userAgent = UserAgentUtils.getDefaultUserAgent();
            ret.localeCode = UserAgentUtils.getLocaleCode();
            ret.deviceInfo = DeviceUtils2.getDeviceInfo();
            ret.clientInfo = WupConfig.getClientInfo();
            ret.deviceFlag = (byte)(DeviceUtils2.isDeviceFlagSet() ? 1 : 0);
            ret.apnName = Apn.getApnName(Apn.getApnTypeS());
        } catch (Exception e) {
        }
        return ret;
    }

    private NativeTipsReq buildRequest(String url, String pageUrl) {
        NativeTipsReq req = new NativeTipsReq();
        req.pageUrl = pageUrl;
        req.url = url;
        req.userInfo = buildUserInfo();
        return req;
    }

    void postTips(String url, NativeTipsRsp rsp) {
        android.os.Message tmsgx = new android.os.Message();
        Bundle data = new Bundle();
        data.putString("url", url);
        tmsgx.what = 9999;
        tmsgx.obj = rsp;
        tmsgx.setData(data);
        uiHandler.sendMessage(tmsgx);
    }

    /**
     * The URL stored in the tips message is pageUrl, since that is the bound object, not the url
     * argument.
     */
    public void requestNativeInfo(String url, String pageUrl) {
        WUPRequest request = new WUPRequest("adsense", "getNativeInfo", this);
        request.put("stReq", buildRequest(url, pageUrl));
        request.setBindObject(pageUrl);
        WupSender.send(request);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
    }

    /**
     * Nothing is posted when "stResp" is missing or of another type, and a failed request also
     * posts nothing.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if (response.get("stResp") instanceof NativeTipsRsp) {
            postTips((String) request.getBindObject(), (NativeTipsRsp)response.get("stResp"));
        }
    }
}
