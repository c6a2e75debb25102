// Stand-in for the QQ Connect SDK's API: shares a link, text or picture by handing it to the QQ app (com.tencent.mobileqq) with a send intent; reports an error when QQ is not installed.
package com.tencent.qqconnect;

import org.json.JSONObject;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqconnect.util.UiError;
import com.tencent.qqconnect.util.Util;

public class OpenApi
{
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int ERROR_NO_QQ = -4;

    private final String appId;

    public OpenApi(Context context, String appId, String openId, String accessToken)
    {
        this.appId = appId;
    }

    /** Shares params; a local picture is first turned into a thumbnail. */
    public void shareToQQ(Activity activity, Bundle params, IApiListener listener)
    {
        String imageUrl = params.getString("imageUrl");
        String localPath = params.getString("imageLocalUrl");
        if (!Util.isEmpty(localPath))
            Util.prepareThumbnail(localPath, new ShareToQQImageCallback(this, params, imageUrl, localPath, listener, activity));
        else
            doShareToQQ(activity, params, listener);
    }

    public void doShareToQQ(Activity activity, Bundle params, IApiListener listener)
    {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] { "title", "summary", "targetUrl" })
        {
            String v = params.getString(key);
            if (!Util.isEmpty(v))
                text.append(text.length() > 0 ? "\n" : "").append(v);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra("appId", appId);
        String image = params.getString("imageLocalUrl");
        if (!Util.isEmpty(image))
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
        else
            send.setType("text/plain");
        try
        {
            activity.startActivity(send);
        }
        catch (ActivityNotFoundException e)
        {
            if (listener != null)
                listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
            return;
        }
        if (listener != null)
            listener.onComplete(new JSONObject(), null);
    }
}
