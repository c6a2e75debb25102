package com.tencent.mtt.browser.video.radar;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

/** A followed show in the video home: its title and the newest episode known. */
public class VideoFollowCard extends VideoHistoryCard {
    public VideoFollowCard(Context context, EditableListView listView) {
        super(context, listView, null);
    }

    @Override
    public void bindData(HistoryItem data) {
        super.bindData(data);
        detailLabel.setText(data.maxSubId > 0 ? String.valueOf(data.maxSubId) : "");
    }
}
