/*
 * Receives SummaryController results: onSummaryChanged carries type 58 outcomes to secondary
 * listeners, and onSummaryUpdated carries list and load-more outcomes to primary listeners.
 */
package com.tencent.mtt.external.read;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract interface SummaryListener
{
    public abstract void onSummaryChanged(boolean success, int status, boolean atTop, CopyOnWriteArrayList<ReadItemInfo> items);

    public abstract void onSummaryUpdated(boolean success, int status, boolean atTop, boolean loadMore, boolean preMakePage, CopyOnWriteArrayList<ReadItemInfo> items);
}
