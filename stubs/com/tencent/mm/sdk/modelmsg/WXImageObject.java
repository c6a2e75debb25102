// Stand-in for the WeChat OpenSDK's image media object: an image by address or by local path.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject
{
    public String imageUrl;
    public String imagePath;

    @Override
    public void toBundle(Bundle b)
    {
        b.putString("wx_obj_image_url", imageUrl);
        b.putString("wx_obj_image_path", imagePath);
    }
}
