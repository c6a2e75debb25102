package com.tencent.mtt.browser.video.live;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the live-TV chooser shares between its rows: the page the live player came from, and the
 * programme summaries known for each channel id.
 */
public class SummaryDialog {
    private static SummaryDialog instance;
    private final Map<Long, ArrayList<String>> channelSummaries = new HashMap<Long, ArrayList<String>>();
    private String webUrl;

    public static synchronized SummaryDialog getInstance() {
        if (instance == null) {
            instance = new SummaryDialog();
        }
        return instance;
    }

    public Map<Long, ArrayList<String>> getChannelSummaries() {
        return channelSummaries;
    }

    /** A new page starts with no summaries of the last one. */
    public void setWebUrl(String url) {
        if (webUrl == null ? url != null : !webUrl.equals(url)) {
            channelSummaries.clear();
        }
        webUrl = url;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
