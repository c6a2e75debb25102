// Stand-in for the Midas payment SDK's result: 0 paid, any other code not paid.
package com.tencent.midas.api;

public class APMidasResponse
{
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_NOT_PAID = 2;

    public int resultCode;
    public String resultMsg;

    public APMidasResponse(int resultCode, String resultMsg)
    {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
