// Stand-in for the QQ Connect SDK's error: a code, a message and details.
package com.tencent.qqconnect.util;

public class UiError
{
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
