package com.tencent.mtt.browser.video.live;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

/**
 * The two lists of the live-TV chooser, the classify groups and the channels of the chosen group,
 * and what a click on a row of either does.
 */
public abstract class LiveListener {
    public final EditableListView groupList;
    public final EditableListView channelList;

    protected LiveListener(Context context) {
        groupList = new EditableListView(context);
        channelList = new EditableListView(context);
    }

    /** A row of one of the lists was clicked; its tag is the row's item. */
    public abstract void onItemClick(View v);
}
