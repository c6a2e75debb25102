package com.tencent.mtt.browser.push.tips;

import java.util.ArrayList;

import MTT.ClickEvent;
import MTT.MultiClickEvent;
import MTT.TipsMsg;
import android.text.TextUtils;

import com.tencent.mtt.browser.push.PushJceCodec;

/**
 * A floating HTML tip (PushTipsView) whose links qb://evt/<ids> fire click events: the events of
 * the tip's multi-click event, by position. style 1 is a centred dialog; a tip that names a domain
 * is bound to the tab it opened on; one with an expiry closes itself after showSeconds.
 */
public class PushConfig
{
    public int appId;
    public int msgId;
    public String content;
    public int style;
    /** Height in dp; 0 lets the content decide. */
    public int height;
    public int showSeconds;
    public boolean persistent;
    public boolean bindToTab;
    ArrayList<ClickEvent> events = new ArrayList<ClickEvent>();

    public static PushConfig create(int appId, int msgId, TipsMsg m)
    {
        PushConfig c = new PushConfig();
        c.appId = appId;
        c.msgId = msgId;
        c.content = m.content;
        c.style = m.displayType;
        c.showSeconds = m.expireSeconds;
        c.persistent = m.expireSeconds <= 0;
        c.bindToTab = !TextUtils.isEmpty(m.domain);
        if (m.clickEvent != null)
        {
            MultiClickEvent multi = PushJceCodec.decodeStruct(MultiClickEvent.class, m.clickEvent.data);
            if (multi != null && multi.events != null)
                c.events.addAll(multi.events);
        }
        return c;
    }

    /** The click event of id, a position among the tip's events; null when there is none. */
    public ClickEvent getClickEvent(String id)
    {
        try
        {
            int i = Integer.parseInt(id.trim());
            return i >= 0 && i < events.size() ? events.get(i) : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
