package com.tencent.mtt.browser.push.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The push notifications shown lately, for a summary of what came: each as
 * "appId,msgId,top,time" (top 1 when posted as a top notification), newest last, at most
 * MAX_RECORDS, in the "push_settings" preferences beside AppPushNotifier's lists.
 */
public class SummaryDialog
{
    static final int MAX_RECORDS = 20;
    private static SummaryDialog instance;
    private final SharedPreferences prefs;

    private SummaryDialog(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SummaryDialog getInstance(Context context)
    {
        if (instance == null)
            instance = new SummaryDialog(context);
        return instance;
    }

    /** A notification of the push is about to show; it counts as not top until told otherwise. */
    public void record(int appId, int msgId)
    {
        record(appId, msgId, 0);
    }

    /** Records the push as shown, replacing an earlier record of the same push. */
    public synchronized void record(int appId, int msgId, int top)
    {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString("summary", ""), ";")));
        String key = appId + "," + msgId + ",";
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i).startsWith(key))
                list.remove(i);
        list.add(key + top + "," + System.currentTimeMillis());
        while (list.size() > MAX_RECORDS)
            list.remove(0);
        prefs.edit().putString("summary", TextUtils.join(";", list)).apply();
    }
}
