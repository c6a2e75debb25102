/*
 * Turns a list of local files into list items, inserts group entries built from each file's
 * display name, and scrolls the list so the playing file comes into view. All of this happens in
 * the constructor. onBindCell then fills each LocalFileItemView from its FSFileInfo and marks it
 * playing when its path equals playingPath. A row click is forwarded as its item view to the
 * EpisodeSelectListener.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.MovieInfoHelper;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableLeftPanelView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;

public class LocalFileListAdapter
        extends EditableAdapter
        implements EditableAdapter.ItemListener {
    /**
     * Every item, file or group, uses this one height.
     */
    public static final int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_height);
    private Context context;
    private EpisodeSelectListener selectListener;
    private String playingPath;

    public LocalFileListAdapter(Context context, ScrollbarRecyclerView recyclerView, EpisodeSelectListener listener, ArrayList<FSFileInfo> files, String playingPath) {
        super(recyclerView);
        this.context = context;
        this.selectListener = listener;
        this.playingPath = playingPath;
        setListener(this);
        // The running group; it starts with no name and is replaced as files come in.
        FSFileInfo group = new FSFileInfo();
        group.isDirectory = true;
        // The 1-based index of the playing file in files, which stays 1 when no path matches.
        int i = 1;
        for (int j = 0; j < files.size(); j++) {
            FSFileInfo file = files.get(j);
            if ((this.playingPath != null) && (this.playingPath.equals(file.filePath))) {
                i = j + 1;
            }
            addItem(createItem(file));
            // Grouping is skipped entirely when the player reports limited features.
            if (!VideoPlayerManager.isFeatureLimited()) {
                // When the running group maps to a video id and this file's display name differs
                // from it, the group is inserted at index j and a new group starts from this file.
                // A group without a video id is simply replaced.
                if (isVideoFile(group)) {
                    if (!TextUtils.equals(group.extraInfo, getDisplayName(file))) {
                        insertItem(createItem(group), j);
                        group = buildGroupInfo(file);
                    }
                } else {
                    group = buildGroupInfo(file);
                }
            }
        }
        // The last group is appended only if it kept a display name.
        if (!TextUtils.isEmpty(group.extraInfo)) {
            addItem(createItem(group));
        }
        // Screen height left below the dialog's title for list items.
        int availableHeight = BrowserEngine.getInstance().getScreenHeight() - EpisodeDialog.GRIDVIEW_TITLE_HEIGHT;
        // scroll the list so that the playing item is brought into view
        if (i > 2) {
            // Worked example with itemHeight 100, i = 5, 8 items and 1000 px available: offset
            // -300, below 3 * 100 = 300, free 1000 - 200 - 300 = 500, final offset 200.
            int scrollOffset = itemHeight * -(i - 2);
            // The items after the playing one, whose combined height is compared with the room
            // left on screen.
            int remaining = getItemCount() - i;
            int belowHeight = remaining * itemHeight;
            // Space left once two items above and everything below are placed. If positive, it
            // shrinks the offset so the list is not scrolled past its end.
            int freeSpace = availableHeight - itemHeight * 2 - belowHeight;
            if (freeSpace > 0) {
                scrollOffset = freeSpace + scrollOffset;
            }
            // Only a negative offset scrolls. For example, with itemHeight 100, i = 3, 3 items and
            // 1000 px available, the offset -100 becomes 700, so no scroll happens.
            if (scrollOffset < 0) {
                recyclerView.scrollToPositionOffset(0, scrollOffset);
            }
        }
    }

    private EditableAdapter.ItemInfo createItem(FSFileInfo file) {
        EditableAdapter.ItemInfo item = new EditableAdapter.ItemInfo();
        item.data = file;
        item.height = itemHeight;
        return item;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
        EditableItemBase item = new EditableItemBase();
        item.contentView = new LocalFileItemView(this.context, this.recyclerView);
        return item;
    }

    public String getDisplayName(FSFileInfo file) {
        // Delegates to MovieInfoHelper for the name used to compare and group files.
        return MovieInfoHelper.getMovieName(file);
    }

    public boolean isVideoFile(FSFileInfo file) {
        boolean bool = false;
        // An entry counts as video when its extraInfo yields a video id above zero.
        if (VideoDbUtils.getVideoId(file.extraInfo) > 0L) {
            bool = true;
        }
        return bool;
    }

    @Override
    public void onBindCell(EditableItemBase contentItem, int pos, int viewType) {
        super.onBindCell(contentItem, pos, viewType);
        FSFileInfo file = (FSFileInfo) getItem(pos).data;
        LocalFileItemView itemView = (LocalFileItemView) contentItem.contentView;
        // The playing state comes from a path match; a null playingPath marks no row.
        itemView.setPlaying(this.playingPath != null && TextUtils.equals(file.filePath, this.playingPath));
        itemView.bind(file);
    }

    @Override
    public void onItemCheckChanged(View holder, int position, boolean isChecked) {
    }

    @Override
    public void onItemClick(View holder, int position, EditableItemBase item) {
        // Only clicks delivered on an EditableLeftPanelView are forwarded. Its contentView must
        // be a LocalFileItemView.
        if ((holder instanceof EditableLeftPanelView)) {
            EditableLeftPanelView panelView = (EditableLeftPanelView) holder;
            this.selectListener.onItemSelected((LocalFileItemView) panelView.contentView);
        }
    }

    @Override
    public boolean onItemLongClick(View holder, int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    public void onItemSelectChanged(View holder, int position, EditableItemBase item) {
    }

    protected FSFileInfo buildGroupInfo(FSFileInfo file) {
        FSFileInfo group;
        // A file without extraInfo gives an unnamed directory group.
        if (TextUtils.isEmpty(file.extraInfo)) {
            group = new FSFileInfo();
            group.isDirectory = true;
        } else {
            group = new FSFileInfo();
            group.isDirectory = true;
            group.extraInfo = getDisplayName(file);
            H5VideoEpisodeInfo episodeInfo = null;
            // Looks up the current episode by the video id taken from the display name, and only
            // when a data manager exists.
            if (!TextUtils.isEmpty(group.extraInfo)) {
                IVideoDataManager dataManager = BrowserEngine.getInstance().getVideoDataManager();
                if (dataManager != null) {
                    episodeInfo = dataManager.getCurrentEpisodeInfo("" + VideoDbUtils.getVideoId(group.extraInfo));
                }
            }
            // A found episode names the group after its drama. Otherwise extraInfo is cleared, so
            // this group is not appended at the end of the constructor.
            if (episodeInfo != null) {
                group.fileName = episodeInfo.mDramaName;
            } else {
                group.extraInfo = "";
            }
        }
        return group;
    }
}
