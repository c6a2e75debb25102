package com.tencent.mtt.browser.video.episode;

import android.os.Bundle;
import android.os.IBinder;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.VideoWupRequester;

import java.util.HashMap;

/**
 * Sends the video code's WUP requests to the video servant: the requester's Bundle goes as a map
 * of strings under "req", method type 1 asks for a video's partner-app (CP) information, and the
 * reply's "rsp" comes back in mRspObj before onWupReqCompleted(0). A failure completes with -1, a
 * non-zero return code with that code.
 */
public class VideoWupResolver implements IWUPRequestCallBack {
    static final int METHOD_CP_INFO = 1;

    /** Made for the engine's data manager, which hands its requests here. */
    public VideoWupResolver(IVideoDataManager dataManager) {
    }

    public boolean sendWupRequest(VideoWupRequester requester) {
        if (requester == null || requester.mReqMethodType != METHOD_CP_INFO) {
            return false;
        }
        HashMap<String, String> params = new HashMap<>();
        if (requester.mReqObj instanceof Bundle) {
            Bundle bundle = (Bundle) requester.mReqObj;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        WUPRequest request = new WUPRequest("videocenter", "getCpInfo", this);
        request.put("req", params);
        request.setBindObject(requester);
        return WupSender.send(request);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        VideoWupRequester requester = (VideoWupRequester) request.getBindObject();
        Integer code = response.getReturnCode();
        requester.mRspObj = response.get("rsp");
        requester.onWupReqCompleted(code == null ? 0 : code);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        ((VideoWupRequester) request.getBindObject()).onWupReqCompleted(-1);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
