/*
 * Adapts a database cursor of episodes to a list of fixed-height rows, with one
 * EpisodeListItemView per row. Every size answer is derived from the same row height and the
 * cursor's row count, which keeps offsets and item space consistent. Binding moves the shared
 * cursor to the row before reading it.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

public class EpisodeListAdapter
        extends EpisodeListLoader {
    public EpisodeListAdapter(int currentSubId, Context context, EditableListView scroller, Cursor cursor, VideoRequestBoby reqBody, boolean ascending) {
        super(currentSubId, context, scroller, cursor, reqBody, ascending);
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
        EditableItemBase item = new EditableItemBase();
        // currentSubId becomes the row's position, which decides how the row detects the playing
        // episode. The row itself is not clickable; its inner button takes the clicks and reports
        // them to episodeListener.
        EpisodeListItemView itemView = new EpisodeListItemView(this.currentSubId, this.context);
        itemView.setBackgroundColor(0);
        itemView.setListener(this.episodeListener);
        itemView.setClickable(false);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, EpisodeListItemView.listItemHeight));
        item.contentView = itemView;
        return item;
    }

    @Override
    public int getEndOffset() {
        // Total content height; for example, 20 rows of 100 px give 2000.
        return EpisodeListItemView.listItemHeight * this.cursor.getCount();
    }

    @Override
    protected int getHeaderHeight() {
        return EpisodeDialog.GRIDVIEW_TITLE_HEIGHT;
    }

    @Override
    public int getItemCount() {
        return this.cursor.getCount();
    }

    @Override
    public int getItemHeight(int index) {
        return EpisodeListItemView.listItemHeight;
    }

    @Override
    protected int getItemSpace(int count) {
        return count * EpisodeListItemView.listItemHeight;
    }

    @Override
    public void onBindCell(EditableItemBase contentItem, int pos, int viewType) {
        super.onBindCell(contentItem, pos, viewType);
        EpisodeListItemView itemView = (EpisodeListItemView) contentItem.contentView;
        if (itemView != null) {
            // The cursor must be positioned first, because cursorToEpisodeInfo reads the current
            // row.
            this.cursor.moveToPosition(pos);
            itemView.setEpisodeInfo(VideoDbUtils.cursorToEpisodeInfo(this.cursor));
        }
    }

    @Override
    public void onItemChanged(int index) {
    }

    @Override
    protected int getPageItemCount() {
        // One item per page.
        return 1;
    }
}
