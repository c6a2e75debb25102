package com.tencent.common.wup;

/**
 * Told the outcome of a WUP request: success with the decoded response, or failure when the
 * request could not be sent, the server could not be reached or the reply could not be decoded.
 */
public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
