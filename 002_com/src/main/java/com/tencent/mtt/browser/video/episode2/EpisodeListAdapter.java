package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

/**
 * Episode list backed by a cursor, one fixed-height row per cursor row.
 */
public class EpisodeListAdapter
        extends EpisodeListLoader {
    public EpisodeListAdapter(int paramInt, Context paramContext, EditableListView paramEditableListView, Cursor paramCursor, VideoRequestBoby paramVideoRequestBoby, boolean paramBoolean) {
        super(paramInt, paramContext, paramEditableListView, paramCursor, paramVideoRequestBoby, paramBoolean);
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup paramViewGroup, int paramInt) {
        EditableItemBase localItem = new EditableItemBase();
        // currentSubId becomes the row's position, which decides which row is marked as playing.
        EpisodeListItemView localEpisodeListItemView = new EpisodeListItemView(this.currentSubId, this.context);
        localEpisodeListItemView.setBackgroundColor(0);
        localEpisodeListItemView.setListener(this.episodeListener);
        // The row itself is not clickable; clicks are taken by the inner playingButton.
        localEpisodeListItemView.setClickable(false);
        localEpisodeListItemView.setLayoutParams(new LinearLayout.LayoutParams(-1, EpisodeListItemView.listItemHeight));
        localItem.contentView = localEpisodeListItemView;
        return localItem;
    }

    @Override
    public int getEndOffset() {
        // Total content height, e.g. 20 rows of 60 px give 1200 px.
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
    public int getItemHeight(int paramInt) {
        return EpisodeListItemView.listItemHeight;
    }

    @Override
    protected int getItemSpace(int paramInt) {
        // Top offset of an item, since all rows share one height.
        return paramInt * EpisodeListItemView.listItemHeight;
    }

    @Override
    public void onBindCell(EditableItemBase paramEditableItemBase, int paramInt1, int paramInt2) {
        super.onBindCell(paramEditableItemBase, paramInt1, paramInt2);
        EpisodeListItemView localEpisodeListItemView = (EpisodeListItemView) paramEditableItemBase.contentView;
        if (localEpisodeListItemView != null) {
            // The cursor is shared by all rows, so it must be moved to this row before it is read.
            this.cursor.moveToPosition(paramInt1);
            localEpisodeListItemView.setEpisodeInfo(VideoDbUtils.cursorToEpisodeInfo(this.cursor));
        }
    }

    @Override
    public void onItemChanged(int paramInt) {
    }

    @Override
    protected int getPageItemCount() {
        // Each page holds a single item.
        return 1;
    }
}
