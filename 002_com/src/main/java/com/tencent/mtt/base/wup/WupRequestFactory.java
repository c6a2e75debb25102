package com.tencent.mtt.base.wup;

import MTT.UsageInfo;
import MTT.UsageInfoReq;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * Builds the one-off reports sent with the background batch: the statistics, usage and activity
 * reports, each carrying this browser's user base to the "stat" servant.
 */
public class WupRequestFactory {
    private static final WupRequestFactory INSTANCE = new WupRequestFactory();

    /** Told the outcome of a report; may be null when nobody needs it. */
    public interface RequestCallback extends IWUPRequestCallBack {
    }

    public static WupRequestFactory getInstance() {
        return INSTANCE;
    }

    private WUPRequest build(String function, RequestCallback callback) {
        WUPRequest request = new WUPRequest("stat", function, callback);
        request.put("userBase", BrowserEngine.getInstance().getUserBase());
        request.setIsBackgroudTask(true);
        return request;
    }

    public WUPRequest buildStatRequest(RequestCallback callback) {
        return build("reportStat", callback);
    }

    public WUPRequest buildUsageRequest(RequestCallback callback) {
        WUPRequest request = build("reportUsage", callback);
        UsageInfoReq usage = new UsageInfoReq();
        usage.usageInfo = new UsageInfo();
        request.put("usage", usage);
        return request;
    }

    public WUPRequest buildActiveRequest(RequestCallback callback) {
        return build("reportActive", callback);
    }
}
