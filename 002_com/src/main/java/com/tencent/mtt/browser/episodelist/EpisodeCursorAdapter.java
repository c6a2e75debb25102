/*
 * Binds each row of the inherited cursor to a fixed-height EpisodeItemView3. Heights and offsets
 * are EpisodeItemView3.totalHeight multiplied by the row count or index. onBindCell moves the
 * cursor to the row and reads its task_id. It then looks up that task through the plugin manager
 * and copies the task status onto the episode info before handing it to the view.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeCursorAdapter extends AbstractEpisodeAdapter
{
	public EpisodeCursorAdapter(Context context, EditableListView list, Cursor cursor, VideoRequestBoby reqBody, boolean ascending, boolean paged)
    {
		super(context, list, cursor, reqBody, ascending, paged);
    }

	/**
	 * Returns null for a null or empty id list, and otherwise the plugin manager's map, so callers
	 * must check for null.
	 */
	private HashMap<Integer, DownloadTask2> loadTaskMap(ArrayList<Integer> taskIds)
	{
		HashMap<Integer, DownloadTask2> ret = null;
		if ((taskIds != null) && (taskIds.size() >0))
		{
			ret = BrowserEngine.getInstance().getPluginManager().getTasksByIds(taskIds);
		}
		return ret;
	}

	private void applyTaskStatus(H5VideoEpisodeInfo episodeInfo, HashMap<Integer, DownloadTask2> taskMap)
	{
		// The status is copied only when mTaskId is positive and a task with that id is in the
		// map.
		if ((episodeInfo == null) || (taskMap == null))
			return;
		DownloadTask2 task = taskMap.get(episodeInfo.mTaskId);
		if ((episodeInfo.mTaskId > 0) && (task != null))
		{
			episodeInfo.mTaskStatus = task.status;
		}
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int type)
    {
		EditableItemBase itemCell = new EditableItemBase();
		EpisodeItemView3 itemView = new EpisodeItemView3(context);
		itemView.setActionListener(this.dataSource);
		itemView.setBackgroundColor(0);
		itemView.setClickable(false);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, EpisodeItemView3.totalHeight));
		itemCell.contentView = itemView;
		return itemCell;
    }


	@Override
	public int getItemHeight(int index)
	{
		return EpisodeItemView3.totalHeight;
	}

	@Override
	public int getContentHeight()
	{
		// Requires a non-null cursor. For example, 10 rows give 10 times totalHeight.
		return EpisodeItemView3.totalHeight * cursor.getCount();
	}


	@Override
	protected int getItemOffset(int index)
	{
		return EpisodeItemView3.totalHeight * index;
	}

	@Override
	public void onBindCell(EditableItemBase cell, int index,
			int rowNum) {
		super.onBindCell(cell, index, rowNum);
		EpisodeItemView3 item = (EpisodeItemView3)cell.contentView;
		if(item != null){
            // The cursor position is shared state, so it must be moved before any column is read
            // for this row.
            cursor.moveToPosition(index);

            ArrayList<Integer> taskIds = new ArrayList<Integer>();
			// getColumnIndex returns -1 when the column is absent, and then no task lookup is
			// made.
			int taskIdIndex = cursor.getColumnIndex("task_id");
			if ((taskIdIndex != -1) && (cursor.getInt(taskIdIndex) > 0))
				taskIds.add(cursor.getInt(taskIdIndex));
			HashMap<Integer, DownloadTask2> taskMap = loadTaskMap(taskIds);
			H5VideoEpisodeInfo episodeInfo = VideoDbUtils.cursorToEpisodeInfo(cursor);
			if (taskMap != null)
				applyTaskStatus(episodeInfo, taskMap);
			item.setEpisode(episodeInfo);						
		}
		
	}

	@Override
	public int getItemCount() {
		return cursor.getCount();
	}


}
