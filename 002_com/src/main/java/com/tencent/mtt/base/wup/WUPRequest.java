/*
 * WUP request with an optional service callback and its own encoding of the post body.
 * getPostDataFromWUPRequest builds a UniPacket from the encoding, request id, function and servant
 * names and the parameters paired by position, and returns the encoded bytes. Any failure returns
 * null.
 */
package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.smtt.service.ISmttServiceCallBack;

import java.util.Iterator;

public class WUPRequest extends WUPRequestBase {
    private ISmttServiceCallBack serviceCallBack = null;

    public WUPRequest()
    {
        super();
    }

    public WUPRequest(String serverName, String funcName) {
        super(serverName, funcName);
    }

    public WUPRequest(String serverName, String funcName, IWUPRequestCallBack callback) {
        super(serverName, funcName, callback);
    }

    public void setServiceCallBack(ISmttServiceCallBack callBack) {
        serviceCallBack = callBack;
    }

    public ISmttServiceCallBack getServiceCallBack() {
        return serviceCallBack;
    }

    @Override
    public byte[] getPostDataFromWUPRequest(int seqNo) {
        byte[] result = null;

        try {
            UniPacket packet = new UniPacket();
            packet.setEncodeName(mEncodeName);

            if (getRequstID() != Integer.MIN_VALUE)
                packet.setRequestId(mRequestID);
            else {
                packet.setRequestId(seqNo);
            }

            packet.setFuncName(mFuncName);
            packet.setServantName(mServerName);

            if (mRequestParamNames != null && mRequestParams != null) {
                Iterator<String> itrName = mRequestParamNames.iterator();
                Iterator<Object> itrParam = mRequestParams.iterator();

                String paramName = null;
                Object paramValue = null;

                // Names and values are paired by position; if one list is longer, its extra items
                // are dropped.
                while (itrName.hasNext() && itrParam.hasNext()) {
                    paramName = itrName.next();
                    paramValue = itrParam.next();
                    packet.put(paramName, paramValue);
                }
            }

            result = packet.encode();
        } catch (Exception | OutOfMemoryError e) {
            result = null;
        }

        return result;
    }
}
