// Stand-in for the Midas payment SDK's callback: the result of a payment, or a request to sign in first.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack
{
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
