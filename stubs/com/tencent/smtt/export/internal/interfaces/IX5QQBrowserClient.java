package com.tencent.smtt.export.internal.interfaces;

import android.content.Context;

import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

/** Stand-in for the X5 web engine's IX5QQBrowserClient: what the core asks of the browser around a page. */
public interface IX5QQBrowserClient {

    void checkSecurityLevel(String url, String certKey, int level);

    void fingerSearchRequest(String tag, int from, String param1, int length, int[] positions, String text, String display);

    IH5VideoPlayerManager getH5VideoPlayerManager(Context context);

    int getVisbleTitleHeight();

    void setSecurityLevel(SecurityLevelBase securityLevel);
}
