/*
 * One row of the video home lists: a title label that takes the spare width and a detail label at
 * the right. bindData fills the title and the watch progress. VideoFollowCard calls this bind and
 * then overwrites the detail label.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

/** A play-history row of the video home: the show's title and how far it was watched. */
public class VideoHistoryCard extends VideoItemView2 {
    /** How many history rows the home list shows; set by the adapter before each bind. */
    public int mode;

    /**
     * page may be null, as VideoFollowCard passes it.
     */
    public VideoHistoryCard(Context context, EditableListView listView, BaseFunctionPage page) {
        super(context, listView);
        setPage(page);
        itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a84);
        initViews();
        label = new QBImageTextView(context);
        label.setClickable(false);
        // Width 0 with weight 1 lets the title fill what the detail label (-2, wrap content)
        // leaves. A height of -1 matches the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, 1.0f);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_left);
        container.addView(label, lp);
        detailLabel = new QBImageTextView(context);
        detailLabel.setClickable(false);
        lp = new LinearLayout.LayoutParams(-2, -1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The right margin keeps the detail text off the row's edge, just as the left margin above
        // does for the title.
        lp.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_right);
        container.addView(detailLabel, lp);
    }

    @Override
    public void bindData(HistoryItem data) {
        this.data = data;
        // position takes the item's viewType, not its list index.
        this.position = data.viewType;
        label.setText(data.title);
        // The progress text comes from formatProgress. Subclasses replace it after calling this
        // method.
        detailLabel.setText(formatProgress(data));
    }
}
