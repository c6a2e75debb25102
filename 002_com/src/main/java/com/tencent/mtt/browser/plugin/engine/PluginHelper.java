package com.tencent.mtt.browser.plugin.engine;

import java.util.HashSet;

/** Remembers the pages on which the user declined to download the plug-in a page asked for. */
public class PluginHelper
{
    private static final HashSet<String> declined = new HashSet<String>();

    public static synchronized void onDownloadCanceled(String pageUrl, boolean byUser)
    {
        if (byUser && pageUrl != null)
            declined.add(pageUrl);
    }

    public static synchronized boolean isDownloadDeclined(String pageUrl)
    {
        return pageUrl != null && declined.contains(pageUrl);
    }
}
