package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.TipsMsg;

/**
 * A push for one app: a tip banner to show (content, url, button, click event) or a home-screen
 * card's badge and data (text, badgeExtra, data), stored per app in PushDbStore.
 */
public class PushMessage
{
    public int appId;
    public int msgId;
    public int packetId;
    public int subType;
    public int type;
    public String uid;
    public String tag;

    public String content;
    public String url;
    public String buttonText;
    public int displayType;
    public int repeatCount;
    public byte flag;
    public int channel;
    public int showMode;
    public ClickEvent clickEvent;
    public byte[] extraData;

    public String iconText;
    public String param4App;
    public byte[] msgData;
    public String text;
    public String badgeExtra;
    public int contentType;
    public byte[] data;
    public int forceUpdate;

    /** The banner a tips message asks for. */
    public static PushMessage from(TipsMsg m)
    {
        PushMessage p = new PushMessage();
        p.content = m.content;
        p.url = m.url;
        p.displayType = m.displayType;
        p.clickEvent = m.clickEvent;
        return p;
    }
}
