package com.tencent.mtt.base.account.util;

import java.util.Locale;

import android.text.TextUtils;

/** URL rules of the account-bound data (history, sync). */
public class AccountUrlUtils
{
    /** Only web pages go into a user's history: http and https addresses, not the browser's own qb:// pages. */
    public static boolean isRecordable(String url)
    {
        if (TextUtils.isEmpty(url))
            return false;
        String u = url.trim().toLowerCase(Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }
}
