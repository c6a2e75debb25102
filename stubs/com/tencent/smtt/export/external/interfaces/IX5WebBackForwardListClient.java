package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5WebBackForwardListClient. */
public interface IX5WebBackForwardListClient {

    void onIndexChanged(IX5WebHistoryItem item, int index);

    void onNewHistoryItem(IX5WebHistoryItem item);

    void onRemoveHistoryItem(IX5WebHistoryItem item);
}
