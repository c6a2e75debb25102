package com.tencent.smtt.export.internal.interfaces;

import java.util.List;

/** Stand-in for the X5 web engine's IVideoSniffer: finds the video addresses a page holds. */
public interface IVideoSniffer {

    void setSniffDomainList(List<String> domains);

    void sniffVideo(String url, int handlerId, SniffObserver observer);

    void sniffHtml5Video(String url, int handlerId, SniffObserver observer);

    void sniffQvodBdhdVideo(String url, int handlerId, SniffObserver observer);
}
