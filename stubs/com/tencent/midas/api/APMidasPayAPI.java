// Stand-in for the Midas payment SDK (billing): no payment is made; every payment answers "not paid", unless a test sets another answer with setTestResult.
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI
{
    private static volatile int testResult = APMidasResponse.PAY_NOT_PAID;

    /** For tests only: the result code that later payments report. */
    public static void setTestResult(int resultCode)
    {
        testResult = resultCode;
    }

    public static void init(Activity activity)
    {
    }

    /** Reports the payment's result to callback on the main thread; a request without a session asks for sign-in. */
    public static void launchPay(Activity activity, final APMidasBaseRequest request, final IAPMidasPayCallBack callback)
    {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (request == null || request.openId == null || request.openKey == null)
                    callback.MidasPayNeedLogin();
                else
                    callback.MidasPayCallBack(new APMidasResponse(testResult,
                            testResult == APMidasResponse.PAY_SUCCESS ? "paid" : "not paid"));
            }
        });
    }
}
