package com.tencent.mtt.browser.setting;

import java.util.List;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

/** Where web views keep their data, and the user agent the browser sends. */
public class SettingsPaths
{
    public static String getDefaultUserAgent()
    {
        return UserAgentUtils.getDefaultUserAgent();
    }

    public static String getUserAgent()
    {
        return getUserAgent(BrowserEngine.getInstance().getContext());
    }

    public static String getUserAgent(Context context)
    {
        return getDefaultUserAgent();
    }

    /** The web view's own agent with the browser's appended. */
    public static String buildUserAgent(String systemUserAgent)
    {
        String own = getDefaultUserAgent();
        if (TextUtils.isEmpty(systemUserAgent))
            return own;
        if (TextUtils.isEmpty(own) || systemUserAgent.endsWith(own))
            return systemUserAgent;
        return systemUserAgent + " " + own;
    }

    /** The data folder of web views of one kind (0 for pages of the browser's own panels). */
    public static String getPath(int kind)
    {
        return BrowserEngine.getInstance().getContext().getDir("webview_" + kind, Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getSettingPath(int kind)
    {
        return getPath(kind);
    }

    public static String getGeolocationDatabasePath()
    {
        return BrowserEngine.getInstance().getContext().getDir("geolocation", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * The agent to send to url from rules of the form "host suffix|user agent": the first rule whose
     * suffix ends url's host wins, and its index goes to matched[0]. Null when none matches.
     */
    public static String matchSwitchUA(String url, int[] matched, List<?> rules)
    {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host) || rules == null)
            return null;
        for (int i = 0; i < rules.size(); i++)
        {
            String rule = String.valueOf(rules.get(i));
            int bar = rule.indexOf('|');
            if (bar <= 0)
                continue;
            String suffix = rule.substring(0, bar);
            if (host.equals(suffix) || host.endsWith("." + suffix))
            {
                if (matched != null && matched.length > 0)
                    matched[0] = i;
                return rule.substring(bar + 1);
            }
        }
        return null;
    }
}
