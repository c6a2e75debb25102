/*
 * Holds one row built by HistoryManager.buildHistoryRows: its keyword and labels, its height from
 * a dimension resource, collapsed, and position -1.
 */
package com.tencent.mtt.browser.history;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class SearchSection {

    public HistoryItem keyword;
    public int height;
    public String[] labels;
    public boolean expanded;
    public int position;

    public SearchSection() {
        height = ResourceHelper.getDimensionPixelOffset(R.dimen.ly);
        expanded = false;
        position = -1;
    }
}
