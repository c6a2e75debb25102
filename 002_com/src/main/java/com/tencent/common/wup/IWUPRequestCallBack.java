package com.tencent.common.wup;

import android.os.IInterface;

/**
 * Told the outcome of a WUP request: success with the decoded response, or failure when the
 * request could not be sent, the server could not be reached or the reply could not be decoded.
 * An interface of the browser's service (IQBService.send), so implementers also answer asBinder.
 */
public interface IWUPRequestCallBack extends IInterface {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
