/*
 * Adapts a cursor of episodes into grid cells of up to nine episodes each, for a recycler view
 * driven by the EpisodeListLoader base class. The cell count, each cell's height and the total
 * content height are all derived from cursor.getCount(), so full cells are sized for nine buttons
 * and the last cell for the remainder. Binding a cell reads its slice of cursor rows into episode
 * objects and collects their positive download task ids. It then looks those tasks up through the
 * plugin manager in one call, copies each task's status onto its episode, and hands the list to an
 * EpisodeGridView.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;

import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeGridAdapter extends EpisodeListLoader {

    public EpisodeGridAdapter(int subId,Context context, EditableListView recyclerView, Cursor cursor, VideoRequestBoby reqBody, boolean shouldLoadMore) {
        super(subId,context, recyclerView, cursor, reqBody, shouldLoadMore);
    }

    @Override
    protected int getPageItemCount() {
        return 3;
    }

    /**
     * Total height of all cells, computed by getItemSpace over the full row count.
     */
    @Override
    public int getEndOffset() {
        return getItemSpace(fetchNewerEpisodes());
    }

    /**
     * Returns null when no ids were collected, so the plugin manager is queried only when at least
     * one episode has a task.
     */
    private HashMap<Integer, DownloadTask2> fetchTaskStatuses(ArrayList<Integer> taskIds) {
        HashMap<Integer, DownloadTask2> taskStatusMap = null;
        if (taskIds != null && taskIds.size() > 0) {
            taskStatusMap = BrowserEngine.getInstance().getPluginManager().getTasksByIds(taskIds);
        }
        return taskStatusMap;
    }

    /**
     * The map is keyed by task id. Episodes whose task id is not positive, or has no entry in the
     * map, keep their current status.
     */
    private void applyTaskStatuses(ArrayList<H5VideoEpisodeInfo> episodeInfos, HashMap<Integer, DownloadTask2> taskStatusMap) {
        if (episodeInfos == null || episodeInfos.size() <= 0 || taskStatusMap == null)
            return;
        H5VideoEpisodeInfo episodeInfo;
        DownloadTask2 taskStatus;
        for (int i = 0; i < episodeInfos.size(); i ++) {
            episodeInfo = episodeInfos.get(i);
            taskStatus = taskStatusMap.get(episodeInfo.mTaskId);
            if ((episodeInfo.mTaskId > 0) && taskStatus != null)
                episodeInfo.mTaskStatus = taskStatus.status;
        }
    }

    /**
     * Example: 20 episodes give fullRows 2 and last 2. Offsets 0 and 1 get the height of nine
     * items, offset 2 gets the height of two, and any later offset gets 0.
     */
    @Override
    public int getItemHeight(int offset) {
        int size = fetchNewerEpisodes();
        int fullRows = size / 9;
        int last = size % 9;
        if (offset < fullRows) {
            return EpisodeGridView.calcGridHeight(9);
        } else if (offset == fullRows) {
            return EpisodeGridView.calcGridHeight(last);
        } else
            return 0;
    }

    /**
     * Only returns cursor.getCount(). Every sizing method calls it, so they all follow the
     * cursor's current row count.
     */
    private int fetchNewerEpisodes() {
        int size = cursor.getCount();
        return size;
    }

    @Override
    protected int getHeaderHeight() {
        return EpisodeDialog.GRIDVIEW_TITLE_HEIGHT;
    }

    /**
     * Each holder wraps a new EpisodeGridView made for the current sub id. Its episodes are filled
     * in later by onBindCell.
     */
    @Override
    public EditableItemBase createItemHolder(ViewGroup abstractItemView, int viewType) {
        EditableItemBase holder = new EditableItemBase();
        EpisodeGridView view = new EpisodeGridView(context, currentSubId);
        holder.contentView = view;
        return holder;
    }

    @Override
    public void onBindCell(EditableItemBase holder, int offset, int position) {
        super.onBindCell(holder, offset, position);
        // each cell shows up to nine episodes
        int index = offset * 9;
        ArrayList<H5VideoEpisodeInfo> episodeList = new ArrayList<H5VideoEpisodeInfo>();
        H5VideoEpisodeInfo episode;
        // For 20 episodes at offset 2, index is 18 and last is min(9, 2) = 2, so rows 18 and 19
        // are read.
        int last = Math.min(9, fetchNewerEpisodes() - index);
        ArrayList<Integer> taskIds = new ArrayList<Integer>();
        int cPosition;
        for (int i = 0; i < last; i ++) {
            cPosition = index + i;
            // Moves the cursor that is shared with the panel. Other readers position it
            // themselves, as updateHeader does with moveToFirst.
            cursor.moveToPosition(cPosition);
            episode = VideoDbUtils.cursorToEpisodeInfo(cursor);
            // Task ids come from the raw task_id column rather than from the converted episode. A
            // missing column (-1) or a non-positive id adds nothing.
            int taskIdIndex = cursor.getColumnIndex("task_id");
            if (taskIdIndex != -1 && cursor.getInt(taskIdIndex) > 0)
                taskIds.add(cursor.getInt(taskIdIndex));
            episodeList.add(episode);
        }
        HashMap<Integer, DownloadTask2> taskStatus = fetchTaskStatuses(taskIds);
        if (taskStatus != null)
            applyTaskStatuses(episodeList, taskStatus);

        EpisodeGridView view = (EpisodeGridView) holder.contentView;
        if (view != null) {
            view.setListener(episodeListener);
            view.setClickable(false);
            view.bindEpisodes(episodeList);
            // The cell's height is set to match its own item count, so a short final cell is only
            // as tall as its rows need. forceLayout and invalidate make the new height and
            // contents take effect.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = EpisodeGridView.calcGridHeight(episodeList.size());
            view.setLayoutParams(lp);
            view.forceLayout();
            view.invalidate();
        }
    }

    /**
     * Ceiling of total / 9. For example, 20 episodes give 2 full cells plus 1 partial cell, so 3;
     * 18 give 2; 0 give 0.
     */
    @Override
    public int getItemCount() {
        int divisor = 9;
        int total = fetchNewerEpisodes();
        int offset = total / divisor;
        return total % divisor > 0 ? offset + 1 : offset;
    }

    @Override
    public void onItemChanged(int offset) {
    }

    /**
     * Height of size episodes laid out as full nine-item cells plus one remainder cell. For 20
     * episodes that is 2 × calcGridHeight(9) + calcGridHeight(2). The remainder term is added even
     * when it is zero.
     */
    @Override
    protected int getItemSpace(int size) {
        int dividor = 9;
        int offset = size / dividor;
        int last = size % dividor;
        int h = EpisodeGridView.calcGridHeight(dividor) * offset + EpisodeGridView.calcGridHeight(last);
        return h;
    }
}
