// Stand-in for the WeChat OpenSDK's web-page media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
    public String webpageUrl;

    @Override
    public void toBundle(Bundle b)
    {
        b.putString("wx_obj_webpage_url", webpageUrl);
    }
}
