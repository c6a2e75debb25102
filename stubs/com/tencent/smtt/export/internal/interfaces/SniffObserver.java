package com.tencent.smtt.export.internal.interfaces;

import java.util.List;

/** Stand-in for the X5 web engine's SniffObserver: told the video addresses a sniff found. */
public interface SniffObserver {

    void onSniffCompleted(List<String> urls, int userType, int handlerId, String videoUrl, String title,
                          int sniffState, String lastFailUrl);
}
