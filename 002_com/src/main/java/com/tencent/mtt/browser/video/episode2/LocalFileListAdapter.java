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

/**
 * Lists local files and, unless features are limited, inserts group header rows for videos that
 * share a display name.
 */
public class LocalFileListAdapter
        extends EditableAdapter
        implements EditableAdapter.ItemListener {
    public static final int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_height);
    private Context context;
    private EpisodeSelectListener selectListener;
    private String playingPath;

    public LocalFileListAdapter(Context paramContext, ScrollbarRecyclerView recyclerView, EpisodeSelectListener listener, ArrayList<FSFileInfo> paramArrayList, String paramString) {
        super(recyclerView);
        this.context = paramContext;
        this.selectListener = listener;
        this.playingPath = paramString;
        setListener(this);
        // This is the pending group header. It starts with no extraInfo, so nothing is emitted for
        // it unless a group is built.
        FSFileInfo localFSFileInfo1 = new FSFileInfo();
        localFSFileInfo1.isDirectory = true;
        // 1-based index of the playing file in the input list, counted without header rows. It
        // defaults to 1 when no path matches.
        int i = 1;
        for (int j = 0; j < paramArrayList.size(); j++) {
            FSFileInfo localFSFileInfo2 = paramArrayList.get(j);
            if ((this.playingPath != null) && (this.playingPath.equals(localFSFileInfo2.filePath))) {
                i = j + 1;
            }
            addItem(createItem(localFSFileInfo2));
            // When features are limited, no group headers are built and the list is plain files.
            if (!VideoPlayerManager.isFeatureLimited()) {
                if (isVideoFile(localFSFileInfo1)) {
                    // A header for the finished group is inserted when the display name changes,
                    // and a new group starts from the current file.
                    if (!TextUtils.equals(localFSFileInfo1.extraInfo, getDisplayName(localFSFileInfo2))) {
                        insertItem(createItem(localFSFileInfo1), j);
                        localFSFileInfo1 = buildGroupInfo(localFSFileInfo2);
                    }
                } else {
                    // No video group is pending, so one is started from this file.
                    localFSFileInfo1 = buildGroupInfo(localFSFileInfo2);
                }
            }
        }
        // A trailing group is appended only if buildGroupInfo found an episode record for it.
        if (!TextUtils.isEmpty(localFSFileInfo1.extraInfo)) {
            addItem(createItem(localFSFileInfo1));
        }
        // Vertical space for the list below the dialog title.
        int availableHeight = BrowserEngine.getInstance().getScreenHeight() - EpisodeDialog.GRIDVIEW_TITLE_HEIGHT;
        // scroll the list so that the playing item is brought into view
        if (i > 2) {
            // Worked example with itemHeight 100, i = 5, 8 items and 1000 px available: offset
            // -300, below 3 * 100 = 300, free 1000 - 200 - 300 = 500, final offset 200.
            int scrollOffset = itemHeight * -(i - 2);
            int remaining = getItemCount() - i;
            int belowHeight = remaining * itemHeight;
            int freeSpace = availableHeight - itemHeight * 2 - belowHeight;
            if (freeSpace > 0) {
                scrollOffset = freeSpace + scrollOffset;
            }
            // Only negative offsets are applied, so a short list is never scrolled down.
            if (scrollOffset < 0) {
                recyclerView.scrollToPositionOffset(0, scrollOffset);
            }
        }
    }

    private EditableAdapter.ItemInfo createItem(FSFileInfo paramFSFileInfo) {
        EditableAdapter.ItemInfo localItemInfo = new EditableAdapter.ItemInfo();
        localItemInfo.data = paramFSFileInfo;
        // Header rows and file rows share one height.
        localItemInfo.height = itemHeight;
        return localItemInfo;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup paramViewGroup, int paramInt) {
        EditableItemBase localItem = new EditableItemBase();
        localItem.contentView = new LocalFileItemView(this.context, this.recyclerView);
        return localItem;
    }

    public String getDisplayName(FSFileInfo paramFSFileInfo) {
        return MovieInfoHelper.getMovieName(paramFSFileInfo);
    }

    public boolean isVideoFile(FSFileInfo paramFSFileInfo) {
        boolean bool = false;
        // A file counts as a video only when its extraInfo maps to a video id above 0.
        if (VideoDbUtils.getVideoId(paramFSFileInfo.extraInfo) > 0L) {
            bool = true;
        }
        return bool;
    }

    @Override
    public void onBindCell(EditableItemBase paramEditableItemBase, int paramInt1, int paramInt2) {
        super.onBindCell(paramEditableItemBase, paramInt1, paramInt2);
        FSFileInfo localFSFileInfo = (FSFileInfo) getItem(paramInt1).data;
        LocalFileItemView localLocalFileItemView = (LocalFileItemView) paramEditableItemBase.contentView;
        // TextUtils.equals treats two nulls as equal.
        localLocalFileItemView.setPlaying(this.playingPath != null && TextUtils.equals(localFSFileInfo.filePath, this.playingPath));
        localLocalFileItemView.bind(localFSFileInfo);
    }

    @Override
    public void onItemCheckChanged(View paramView, int paramInt, boolean paramBoolean) {
    }

    @Override
    public void onItemClick(View paramView, int paramInt, EditableItemBase paramEditableItemBase) {
        // Only clicks delivered on an EditableLeftPanelView are forwarded. Its contentView must
        // be a LocalFileItemView.
        if ((paramView instanceof EditableLeftPanelView)) {
            EditableLeftPanelView localPanelView = (EditableLeftPanelView) paramView;
            this.selectListener.onItemSelected((LocalFileItemView) localPanelView.contentView);
        }
    }

    @Override
    public boolean onItemLongClick(View paramView, int paramInt) {
        return false;
    }

    @Override
    public void onItemSelectChanged(View paramView, int paramInt, EditableItemBase paramEditableItemBase) {
    }

    /**
     * Always returns a directory-flagged header. extraInfo keeps the display name only when the
     * data manager returns an episode record, and name is then its drama name. Otherwise extraInfo
     * is "", which keeps the header out of the trailing append.
     */
    protected FSFileInfo buildGroupInfo(FSFileInfo paramFSFileInfo) {
        FSFileInfo localFSFileInfo;
        if (TextUtils.isEmpty(paramFSFileInfo.extraInfo)) {
            localFSFileInfo = new FSFileInfo();
            localFSFileInfo.isDirectory = true;
        } else {
            localFSFileInfo = new FSFileInfo();
            localFSFileInfo.isDirectory = true;
            localFSFileInfo.extraInfo = getDisplayName(paramFSFileInfo);
            H5VideoEpisodeInfo localH5VideoEpisodeInfo = null;
            if (!TextUtils.isEmpty(localFSFileInfo.extraInfo)) {
                IVideoDataManager localIVideoDataManager = BrowserEngine.getInstance().getVideoDataManager();
                if (localIVideoDataManager != null) {
                    localH5VideoEpisodeInfo = localIVideoDataManager.getCurrentEpisodeInfo("" + VideoDbUtils.getVideoId(localFSFileInfo.extraInfo));
                }
            }
            if (localH5VideoEpisodeInfo != null) {
                localFSFileInfo.fileName = localH5VideoEpisodeInfo.mDramaName;
            } else {
                localFSFileInfo.extraInfo = "";
            }
        }
        return localFSFileInfo;
    }
}
