/*
 * The play-history page, newest first. Each bound row with history info triggers sendRequest.
 * Clearing deletes the history of every listed show by id and then re-runs the page's visibility
 * handler. The back button (id 1) pops the page, and the clear button (id 3) asks for confirmation
 * only when rows exist.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

import java.util.ArrayList;

/** The whole play history of My Video (page type 3), newest first; it can be cleared. */
public class VideoSidePage extends VideoListPage {
    public VideoSidePage(Context context, RadarController host) {
        super(context, host);
        title = ResourceHelper.getStringById(R.string.video_home_group_history);
    }

    @Override
    VideoItemView2 createItemView(Context context, EditableListView listView) {
        // Passes itself as the card's page.
        return new VideoHistoryCard(context, listView, this);
    }

    @Override
    protected Cursor loadCursor() {
        // Ordered by time.
        return BrowserEngine.getInstance().getVideoDataManager().getHistoryVideosByTime();
    }

    @Override
    byte getItemType() {
        // 1 marks history rows, while the followed page uses 2.
        return 1;
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    public void onBindItem(HistoryItem item) {
        if (item != null && item.historyInfo != null) {
            // Rows without history info send no request.
            sendRequest(item);
        }
    }

    /** The ids of the shows listed, one for each row. */
    ArrayList<String> listedVideoIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < contentHolder.getItemCount(); i++) {
            HistoryItem item = ((VideoListAdapter) contentHolder).getItem4(i);
            if (item != null && item.historyInfo != null) {
                // A row lacking history info adds no id, so the list can be shorter than the row
                // count.
                ids.add(item.historyInfo.mDramaInfo.mVideoId);
            }
        }
        return ids;
    }

    @Override
    public void onDeleteItems() {
        // Deletes every show now listed, not a selection.
        BrowserEngine.getInstance().getVideoDataManager().deleteHistory(listedVideoIds());
        onVisibilityChanged(true);
    }

    @Override
    String getClearMessage() {
        return ResourceHelper.getStringById(R.string.video_history_delete_selected_confirm_message);
    }

    @Override
    String getDeleteMessage() {
        return ResourceHelper.getStringById(R.string.video_history_delete_selected_confirm_message);
    }

    @Override
    public int getContentCount() {
        // The row count as the adapter holds it.
        return contentHolder.getItemCount();
    }

    /** Id 1 is the back button, id 3 the button that clears the list. */
    @Override
    public void onClick(View v) {
        if (v.getId() == 1) {
            popPage();
        } else if (v.getId() == 3 && hasItems()) {
            showClearDialog();
        }
    }
}
