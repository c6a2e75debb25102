// Stand-in for the WeChat OpenSDK's text media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject
{
    public String text;

    @Override
    public void toBundle(Bundle b)
    {
        b.putString("wx_obj_text", text);
    }
}
