// Stand-in for the QQ Connect SDK's listener: how a request to the QQ app ended.
package com.tencent.qqconnect;

import org.json.JSONObject;

import com.tencent.qqconnect.util.UiError;

public interface IApiListener
{
    void onComplete(JSONObject response, String uiErrorMsg);

    void onError(UiError error);

    void onCancel();
}
