package com.tencent.mtt.browser.push.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import MTT.PushData;

import com.tencent.mtt.browser.push.RawPushData;

/**
 * The push service's memory: which pushes arrived already (a server may send one twice), and the
 * pushes kept until the browser asks for them.
 */
public class PushDeduplicator
{
    static final int MAX_SEEN = 256;
    static final int MAX_SAVED = 100;

    private final LinkedHashSet<String> seen = new LinkedHashSet<String>();
    private final ArrayList<RawPushData> saved = new ArrayList<RawPushData>();

    private static String key(PushData data)
    {
        Object p = data.payload;
        return p instanceof byte[] ? Arrays.toString((byte[]) p) : String.valueOf(p);
    }

    public synchronized boolean isDuplicate(PushData data)
    {
        return seen.contains(key(data));
    }

    /** Remembers data; the oldest is forgotten once MAX_SEEN are kept. */
    public synchronized void markReceived(PushData data)
    {
        seen.add(key(data));
        if (seen.size() > MAX_SEEN)
        {
            Iterator<String> it = seen.iterator();
            it.next();
            it.remove();
        }
    }

    /** Keeps data for the browser, replacing an earlier push of the same app and message. */
    public synchronized void saveRawData(RawPushData data)
    {
        remove(data.appId, data.msgId);
        saved.add(data);
        if (saved.size() > MAX_SAVED)
            saved.remove(0);
    }

    public synchronized List<RawPushData> getSaved(int appId)
    {
        ArrayList<RawPushData> list = new ArrayList<RawPushData>();
        for (RawPushData d : saved)
            if (d.appId == appId)
                list.add(d);
        return list;
    }

    public synchronized RawPushData getSavedByMsgId(int msgId)
    {
        for (RawPushData d : saved)
            if (d.msgId == msgId)
                return d;
        return null;
    }

    public synchronized void removeByMsgId(int msgId)
    {
        for (Iterator<RawPushData> it = saved.iterator(); it.hasNext();)
            if (it.next().msgId == msgId)
                it.remove();
    }

    private void remove(int appId, int msgId)
    {
        for (Iterator<RawPushData> it = saved.iterator(); it.hasNext();)
        {
            RawPushData d = it.next();
            if (d.appId == appId && d.msgId == msgId)
                it.remove();
        }
    }

    public synchronized void clear()
    {
        saved.clear();
    }
}
