/*
 * Shows a cursor of episodes as a paged grid, where each adapter item is one page of up to
 * EpisodeGridView.pageSize episodes. onBindCell reads that page's rows from the cursor and
 * collects their positive task ids. It fetches the matching download tasks in one batch, copies
 * each task's status onto its episode, then hands the list to an EpisodeGridView sized by
 * calcHeight. getItemCount, getItemHeight and getItemOffset split the cursor count the same way,
 * so page count, cell heights and offsets agree with what is bound.
 */
package com.tencent.mtt.browser.episodelist;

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

public class EpisodeGridAdapter extends AbstractEpisodeAdapter {

    public EpisodeGridAdapter(Context context, EditableListView mListView, Cursor cursor,
                              VideoRequestBoby _reqBody, boolean bPaging, boolean supportsDownload) {

        super(context, mListView, cursor, _reqBody, bPaging, supportsDownload);
    }

    /**
     * Returns null for a null or empty id list, so the download manager is only queried when the
     * page has at least one task id; callers must null-check the result.
     */
    private HashMap<Integer, DownloadTask2> fetchTaskStatuses(ArrayList<Integer> taskIds) {
        if (taskIds != null && taskIds.size() > 0) {
            return BrowserEngine.getInstance().getDownloadManager().getTasksByIds(taskIds);
        } else {
            return null;
        }
    }

    private void applyTaskStatus(ArrayList<H5VideoEpisodeInfo> episodes,
                                 HashMap<Integer, DownloadTask2> tasks) {
        // An episode takes a task's status only when its own id is positive and the map holds that
        // id; every other episode keeps the status it was read with.
        if (episodes != null && episodes.size() > 0 && tasks != null) {
            for (int i = 0; i < episodes.size(); i++) {
                final H5VideoEpisodeInfo episode = episodes.get(i);
                DownloadTask2 de = tasks.get(episode.mTaskId);
                if (episode.mTaskId > 0 && de != null) {
                    episode.mTaskStatus = de.status;
                }
            }
        }
    }

    /**
     * Read fresh on every call; the paging arithmetic below calls this repeatedly and assumes the
     * cursor keeps its size between calls.
     */
    private int getEpisodeCount() {
        return cursor.getCount();
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        // onBindCell casts contentView back to EpisodeGridView, so the holder must always wrap
        // that type.
        final EpisodeGridView view = new EpisodeGridView(context);
        final EditableItemBase itemHolder = new EditableItemBase();
        itemHolder.contentView = view;
        return itemHolder;
    }

    @Override
    public void onBindCell(EditableItemBase viewHolder, final int pageIndex,
                           final int position) {
        super.onBindCell(viewHolder, pageIndex, position);

        // Turns a page index into its first cursor row and clips the last page: with a page size
        // of 9 and 22 rows, page 2 starts at row 18 and gets min(9, 4) = 4 episodes.
        final int realPosition = pageIndex * EpisodeGridView.pageSize;
        final ArrayList<H5VideoEpisodeInfo> episodes = new ArrayList<H5VideoEpisodeInfo>();
        final int getCount = getEpisodeCount();
        final int length = Math.min(EpisodeGridView.pageSize, getCount - realPosition);
        final ArrayList<Integer> taskIds= new ArrayList<Integer>();

        for (int i = 0; i < length; i++) {
            // Moves the adapter's shared cursor, which is left on the last row of this page
            // afterwards.
            cursor.moveToPosition(realPosition + i);
            final H5VideoEpisodeInfo episode = VideoDbUtils.cursorToEpisodeInfo(cursor);
            // When the cursor has no task_id column no ids are gathered, the fetch returns null
            // and every episode keeps its stored status.
            final int taskIdColumnIndex = cursor.getColumnIndex("task_id");
            if (taskIdColumnIndex != -1) {
                int taskId = cursor.getInt(taskIdColumnIndex);
                if (taskId > 0) {
                    taskIds.add(cursor.getInt(taskIdColumnIndex));
                }
            }
            episodes.add(episode);
        }

        HashMap<Integer, DownloadTask2> tasks = fetchTaskStatuses(taskIds);
        if (tasks != null) {
            applyTaskStatus(episodes, tasks);
        }

        final EpisodeGridView view = (EpisodeGridView) viewHolder.contentView;
        if (view != null) {
            view.setActionListener(dataSource);
            view.setEpisodes(episodes);
            view.setClickable(false);
            // The height follows the real episode count, so a short last page gets a shorter cell,
            // matching getItemHeight.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = EpisodeGridView.calcHeight(episodes.size());
            view.setLayoutParams(lp);
            view.requestLayout();
            view.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 22 episodes with a page size of 9 give 2 full pages plus 1 partial, so
        // 3 items; 0 episodes give 0 items.
        final int advQuotient = getEpisodeCount() / EpisodeGridView.pageSize;
        final int advRemainder = getEpisodeCount() % EpisodeGridView.pageSize;
        return advRemainder > 0 ? advQuotient + 1 : advQuotient;
    }

    @Override
    public int getItemHeight(int pageIndex) {
        final int advQuotient = getEpisodeCount() / EpisodeGridView.pageSize;
        final int advRemainder = getEpisodeCount() % EpisodeGridView.pageSize;
        // Pages before the quotient are full; the page equal to the quotient is the partial one
        // sized from the remainder; any later index gets 0.
        if (pageIndex < advQuotient) {
            return EpisodeGridView.calcHeight(EpisodeGridView.pageSize);
        } else if (pageIndex == advQuotient) {
            return EpisodeGridView.calcHeight(advRemainder);
        }

        return 0;
    }

    @Override
    public int getContentHeight() {
        // The content height is the offset just past the last episode.
        return getItemOffset(getEpisodeCount());
    }

    @Override
    protected int getItemOffset(int epsCnt) {
        // Full pages times the full-page height, plus the height of the leftover episodes: 22 with
        // a page size of 9 gives 2 × calcHeight(9) + calcHeight(4).
        int pages = epsCnt / EpisodeGridView.pageSize;
        int rows = epsCnt % EpisodeGridView.pageSize;
        return pages * EpisodeGridView.calcHeight(EpisodeGridView.pageSize) + EpisodeGridView.calcHeight(rows);
    }
}
