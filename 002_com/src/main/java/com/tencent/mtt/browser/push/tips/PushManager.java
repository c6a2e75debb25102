/*
 * Keeps the list of PushItem switches, read lazily from push_items.dat in the app's files
 * directory through ObjectSerializer and written back whole after each change. The single instance
 * guards the cached list with its own monitor; getItems hands out a copy of the list, while
 * getItem returns the stored PushItem itself. The switch setters read an item, flip one bit and go
 * through changed, which stores it with addItem and then sends it through the engine's push data.
 */
package com.tencent.mtt.browser.push.tips;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import android.content.Context;

import com.tencent.mtt.browser.bookmark.engine.ObjectSerializer;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.dispatch.PushDbStore;

/**
 * The per-app push switches (PushItem: bit 0 of onOff is "push", bit 1 is "alert"), kept in a file
 * of the app. A changed switch is sent to the server through AppPushManager.
 */
public class PushManager
{
    private static final String FILE_NAME = "push_items.dat";
    private static PushManager instance;

    private final File file;
    private ArrayList<PushItem> items;

    PushManager(File file)
    {
        this.file = file;
    }

    public static synchronized PushManager getInstance()
    {
        if (instance == null)
            instance = new PushManager(new File(BrowserEngine.getInstance().getContext().getFilesDir(), FILE_NAME));
        return instance;
    }

    public static PushManager getInstance(Context context)
    {
        return getInstance();
    }

    /** Video apps (100 to 999) and the reader app keep their push whatever the server's list says. */
    public static boolean isPushAvailable(int appId)
    {
        // Example: appId 250 or 14054 gives true, while 99 and 1000 give false.
        return (appId >= 100 && appId <= 999) || appId == 14054;
    }

    public static PushItem findItem(ArrayList<PushItem> items, int appId)
    {
        if (items != null)
            for (PushItem item : items)
                if (item != null && item.id == appId)
                    return item;
        return null;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PushItem> load()
    {
        if (items == null)
        {
            items = new ArrayList<PushItem>();
            if (file.exists())
            {
                // The whole file is read into a buffer sized by its length; the loop stops early
                // at end of stream, leaving any unread tail as zeros.
                byte[] data = new byte[(int) file.length()];
                try
                {
                    FileInputStream in = new FileInputStream(file);
                    try
                    {
                        int off = 0, n;
                        while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                            off += n;
                    }
                    finally
                    {
                        in.close();
                    }
                    // Anything other than an ArrayList, or an IOException, leaves items as the
                    // empty list made above, so a missing or unreadable file reads as no switches;
                    // since items is never set back to null, the file is not read again.
                    Object o = ObjectSerializer.deserialize(data);
                    if (o instanceof ArrayList)
                        items = (ArrayList<PushItem>) o;
                }
                catch (IOException e)
                {
                }
            }
        }
        return items;
    }

    private void save()
    {
        // A null result from serialize skips the write, leaving the file as it was while the
        // in-memory list already holds the change.
        byte[] data = ObjectSerializer.serialize(items);
        if (data == null)
            return;
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    public synchronized ArrayList<PushItem> getItems()
    {
        // A copy, so callers can't change the cached list; the PushItem objects inside are shared.
        return new ArrayList<PushItem>(load());
    }

    public synchronized void setItems(ArrayList<PushItem> newItems)
    {
        // Copies newItems so later changes to the caller's list don't reach the cache, then
        // rewrites the file.
        items = new ArrayList<PushItem>(newItems);
        save();
    }

    public synchronized PushItem getItem(int appId)
    {
        return findItem(load(), appId);
    }

    public PushItem getPushItem(int appId)
    {
        return getItem(appId);
    }

    public boolean hasItem(int appId)
    {
        return getItem(appId) != null;
    }

    /** Adds item, or replaces the item of the same app. */
    public synchronized void addItem(PushItem item)
    {
        // Matched by id; removing the old item first keeps this call from listing the app twice,
        // and the new item goes to the end.
        PushItem old = findItem(load(), item.id);
        if (old != null)
            items.remove(old);
        items.add(item);
        save();
    }

    public synchronized void removeItem(int appId)
    {
        PushItem old = findItem(load(), appId);
        if (old != null)
        {
            items.remove(old);
            save();
        }
    }

    public String getAppName(int appId)
    {
        PushItem item = getItem(appId);
        return item == null ? null : item.name;
    }

    public boolean isPushOn(int appId)
    {
        PushItem item = getItem(appId);
        // isPushOn reads the alert bit and isBubbleOn the push bit; a missing item means off here,
        // but isBadgeAllowed and isTipsEnabled treat it as allowed.
        return item != null && item.isOnOffAlert();
    }

    public boolean isBubbleOn(int appId)
    {
        PushItem item = getItem(appId);
        return item != null && item.isOnOffPush();
    }

    /** The app takes pushes at all. */
    public boolean isSubscribed(int appId)
    {
        return isBubbleOn(appId);
    }

    public boolean isPushEnabled(int appId)
    {
        return isBubbleOn(appId);
    }

    public boolean isShortcutEnabled(int appId)
    {
        return isBubbleOn(appId);
    }

    /** A badge shows unless the app's push is switched off. */
    public boolean isBadgeAllowed(int appId)
    {
        PushItem item = getItem(appId);
        return item == null || item.isOnOffPush();
    }

    public boolean isTipsEnabled(int appId)
    {
        PushItem item = getItem(appId);
        return item == null || item.isOnOffAlert();
    }

    private void changed(PushItem item)
    {
        addItem(item);
        // addItem comes first, so the stored switch already holds the new bit when it is sent.
        BrowserEngine.getInstance().getPushData().sendPushItemOnOff(item, true);
    }

    /** The alert switch, shown as "push" on an app's settings page. */
    public void setPushSwitch(int appId, boolean on)
    {
        PushItem item = getItem(appId);
        // Nothing happens for an app without an item or when the bit already has the asked-for
        // value, so no file write or send is made.
        if (item != null && item.isOnOffAlert() != on)
        {
            item.setOnOffAlert(on);
            changed(item);
        }
    }

    /** The push switch, shown as "bubble" on an app's settings page. */
    public void setBubbleSwitch(int appId, boolean on)
    {
        PushItem item = getItem(appId);
        if (item != null && item.isOnOffPush() != on)
        {
            item.setOnOffPush(on);
            changed(item);
        }
    }

    public void setSwitchState(int appId, boolean on)
    {
        setBubbleSwitch(appId, on);
    }

    /** Drops the tips and badges stored for signed-in users. */
    public void clearTips()
    {
        new PushDbStore().deleteWithUid();
    }
}
