// Stand-in for the WeChat OpenSDK's share request: a message for a chat (session) or the timeline.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX
{
    public static final int TYPE = 2;

    public static class Req extends BaseReq
    {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType()
        {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle b)
        {
            super.toBundle(b);
            b.putInt("wx_req_scene", scene);
            if (message != null)
                message.toBundle(b);
        }
    }
}
