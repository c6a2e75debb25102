// Stand-in for the WeChat OpenSDK's shared message: title, description, thumbnail and one media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage
{
    /** What a message carries: a web page, an image or a text. */
    public interface IMediaObject
    {
        void toBundle(Bundle b);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    void toBundle(Bundle b)
    {
        b.putString("wx_msg_title", title);
        b.putString("wx_msg_description", description);
        b.putByteArray("wx_msg_thumb", thumbData);
        if (mediaObject != null)
            mediaObject.toBundle(b);
    }
}
