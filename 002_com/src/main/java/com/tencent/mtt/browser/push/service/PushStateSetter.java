package com.tencent.mtt.browser.push.service;

import MTT.STFlowData;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.stat.StatManager3;

/**
 * Counts what the push connection receives (the length PushDispatcher.acceptLength is given) as
 * the push module's traffic, apart for while the browser listens and while it doesn't.
 */
public class PushStateSetter
{
    public static void setState(boolean browserActive, int bytes)
    {
        STFlowData data = new STFlowData();
        data.moduleName = browserActive ? "push" : "push_background";
        data.endTime = System.currentTimeMillis();
        if (Apn.isWifiMode())
            data.wifiResponseFlow = bytes;
        else
            data.mobileResponseFlow = bytes;
        StatManager3.getInstance().reportFlowData(data);
    }
}
