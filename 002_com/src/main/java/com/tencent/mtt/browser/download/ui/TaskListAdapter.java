/*
 * Adapts the finished download tasks for a recycler view: loadTasks reads them from the
 * DownloadManager2, keeps those passing filterType and not hidden, and stores them in tasks, which
 * every position lookup reads. Rows are one per task plus a trailing placeholder row, built as
 * DownloadItemView, VideoDownloadItem or an empty header holder by view type. Refreshes go through
 * requestRefresh, which keeps at most two refreshAll runs pending on the main thread; refreshAll
 * may reload, then starts a background scan that posts another notify when any task reports
 * needsUpdate. Clicking a task row opens a details window with its id and icon, while check and
 * mode changes go to the DownloadWindow callback.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskListAdapter extends EditableAdapter implements EditableAdapter.ItemListener
{
	private int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ll);
	
	List<DownloadTask2> tasks = null;
	/**
	 * Handler on the main looper used to run refreshes, reloads and change notifications on the UI
	 * thread.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	private int filterType = -1;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Number of refreshAll runnables posted but not yet run, guarded by lock; requestRefresh keeps
     * it at most 2.
     */
    int pendingRefreshCount = 0;
    Object lock = new Object();
    
	ItemTextView headerView = null;
	
	private DownloadManager2 taskManager;
	private DownloadWindow callback;
	
	private List<DownloadTask2> allTasks = new ArrayList<DownloadTask2>();

	/**
	 * Tasks are loaded synchronously at the end of construction, so tasks is non-null afterwards
	 * whenever the manager returned a list.
	 */
	public TaskListAdapter(DownloadWindow callback, ScrollbarRecyclerView recyclerView, DownloadManager2 appManager, int filterType) {
		super(recyclerView);
		setListener(this);
		this.filterType = filterType;
		this.taskManager = appManager;
		this.callback = callback;
		
		loadTasks();
	}

	/**
	 * Each call replaces headerView, so it refers to the view of the most recently created header
	 * holder.
	 */
	private void createHeaderView(Context context) {
		headerView = new ItemTextView(context);
		headerView.setTopPadding(ResourceHelper.getDimensionPixelSize(R.dimen.tx));
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

    private void checkTasksAndRefresh()
    {
        if (this.tasks != null && this.tasks.size() > 0)
        {
            // The scan works on a copy, so loadTasks clearing and refilling tasks on the main
            // thread cannot disturb the loop running on the new thread.
            final List<DownloadTask2> snapshot = new ArrayList<DownloadTask2>(this.tasks);
            new Thread()
            {
                public void run()
                {
                    boolean needUpdate = false;
                    try
                    {
                        // Any task needing an update sets the flag and later tasks cannot clear
                        // it; an exception ends the scan with the flag as it stood.
                        for (DownloadTask2 task:snapshot)
                        {
                            needUpdate = (task != null && task.needsUpdate()) ? true : needUpdate;    // 只要一个task需要刷新，就刷新全部
                        }

                    } catch (Exception e)
                    {

                    }
                    if (needUpdate)
                    {
                        // The notify is posted back to the main handler because the scan runs off
                        // the UI thread; refreshAll has already notified once, so this is a second
                        // pass.
                        mainHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
        }
    }

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
	{
		EditableItemBase viewHolder = null;
		// View types not listed here, including 0, return a null holder.
		switch (viewType)
		{
		case 1:	// file item
			viewHolder = new DownloadItemView(parent.getContext(), taskManager, callback);
			break;
		case 2:	// header placeholder
			createHeaderView(parent.getContext());
			viewHolder = new EditableItemBase()
			{
				@Override
				public void onPrepare() {
					// The header holder hides its view while prepared and shows it again when
					// recycled.
					contentView.setVisibility(View.GONE);
				}
				
				@Override
				public void onRecycle() {
					contentView.setVisibility(View.VISIBLE);
				}
			};
			viewHolder.contentView = headerView;
			break;
		case 3:	// video item
			viewHolder = new VideoDownloadItem(parent.getContext(), taskManager, callback);
			break;
		}
		return viewHolder;
	}

    /**
     * 同步加载Task
     */
    public void loadTasks()
    {
    	// The tasks list object is reused and only cleared, so a reference returned by getTasks
    	// sees the new contents; if loadFinishedTasks returns null, tasks keeps its previous
    	// contents.
    	allTasks = taskManager.loadFinishedTasks(false);
        if (allTasks != null)
        {
            if (tasks == null)
            	tasks = new ArrayList<DownloadTask2>();
            tasks.clear();
            for (DownloadTask2 task : allTasks)
            {
                // filterType -1 keeps every task, 0 keeps none, and other values keep tasks that
                // matchesFilter accepts; hidden tasks are dropped in all cases.
                if (filterType == -1 || (filterType != 0 && task.matchesFilter(filterType)))
                {
                    if (!task.isHidden())
                    	tasks.add(task);
                }
            }
        }
    }

	public void onItemRemoved(int position) 
	{
		// The task is looked up before loadTasks rebuilds the list, so position still refers to
		// the list the row was shown from.
		DownloadTask2 task = findTask(position);
		if(task != null)
		{
			callback.updateTaskState(task);
			loadTasks();
			callback.refreshState();
		}
	}

	@Override
	public boolean onItemLongClick(final View v, int position) {
		return false;
	}

	@Override
	public void onItemClick(View v, int position, EditableItemBase viewHolder) {
		// 1: edit mode
		if (recyclerView.mode != 1 && tasks != null && position < tasks.size()) {
			// Clicks outside edit mode (mode 1) on task rows go to the item's action; the cast
			// expects the holder to be a DownloadItemView.
			DownloadItemView actItem = (DownloadItemView)viewHolder;
			if(actItem != null)
			{
				actItem.onActionClicked();
				return;			
			}
		}
	}

	@Override
	public void onItemSelectChanged(final View v, int position, EditableItemBase viewHolder) {
	}

	@Override
	public void onItemCheckChanged(View v, int position, boolean isChecked) {
		// The bottom buttons are enabled exactly when at least one row is checked.
		if(getCheckedPositions().size() == 0)
			callback.setBottomButtonsEnabled(false);
		else
			callback.setBottomButtonsEnabled(true);
	}

	@Override
	public void onItemChanged(int itemMode) {
		if(itemMode == 1)	// edit mode
		{
			callback.refreshBottomBar(true);
		}
		else if(itemMode == 0)	// normal mode
		{
			callback.refreshBottomBar(false);
		}
	}
	
	@Override
	public int getBaseType(int position) {
		// Task positions get 2147483543 and the trailing placeholder row gets 0.
		return tasks != null && position < tasks.size() ? 2147483543 : 0;
	}
	
	@Override
	public void onBindCell(EditableItemBase cell, int position, int type)
	{
		super.onBindCell(cell, position, type);
        if (cell instanceof DownloadItemView)
        {
            cell.setEditable(false);    // 禁止滑动删除，禁止编辑模式
            cell.setSelectable(true);   // 不禁止点击
            cell.setDraggable(true);
            // The bounds check skips the placeholder position, which is one past the last task.
            if(position >= 0 && tasks.size() > position)	//Task任务Item正常显示
			{
				DownloadTask2 task = tasks.get(position);
				if (task != null)
				{
					DownloadItemView fileView = (DownloadItemView) cell;
                    cell.offset = ResourceHelper.getDimensionPixelOffset(R.dimen.lo);
					fileView.bindTask(task, true);
				}
			}
        }
		bindDetailsClick(cell, position);
	}

	/** Called from onBindCell for every row. */
	private void bindDetailsClick(EditableItemBase cell, final int position)
	{
		// Listeners are set only on type 1 and 3 rows and capture position at bind time; the click
		// handler checks bounds again because the list may have shrunk since binding.
		if (cell.contentView != null && tasks != null && position < tasks.size())
		{
			switch (getItemViewType(position))
			{
			case 1:
			case 3:
				// open the task details page
				cell.contentView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (tasks != null && tasks.size() > position)
						{
							DownloadTask2 task = tasks.get(position);
							if (task != null)
							{
								Bundle bundle = new Bundle();
								bundle.putInt("taskId", task.getTaskId());
								// getTaskIcon returns null in this class, so an icon is added only
								// when an override returns a BitmapDrawable; "taskId" and
								// "taskFileIcon" are the keys TaskDetailsController reads.
								Drawable icon = getTaskIcon(task.getTaskId());
								if (icon instanceof BitmapDrawable)
								{
									Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
									bundle.putParcelable("taskFileIcon", Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true));
								}
								FunctionWindowManager.getInstance().openFunctionWindowWithFlag(122, bundle, 122);
								StatManager3.getInstance().reportBehaviorOnce("H86");
							}
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// An empty list yields 0 rows, so no placeholder is shown; otherwise one extra row follows
		// the tasks, e.g. 3 tasks give 4 rows with position 3 as the placeholder.
		if (tasks == null)
            return 0;
		if (tasks != null && tasks.size() <= 0)
            return 0;
		return tasks.size() + 1; 	//占位视图
	}

	@Override
	public int getItemHeight(int position)
	{
		return itemHeight;
	}

	@Override
	public int getTotalHeight() {
		// Uses the uniform row height, so the placeholder counts too: 3 tasks give 4 × itemHeight.
		return itemHeight * getItemCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		if (tasks == null || (tasks.size() == 0 && position == 0)) {	// 暂未加载记录
			return 0;	
		} else if (tasks.size() > 0 && position == getItemCount() -1 ) {
			return 2;
		} else {
			DownloadTask2 task = tasks.get(position);
			if ((task.getFlags() & 0x40000) > 0) // video download
				return 3;
			else
				return 1;
		}
	}

	@Override
	public View createFooterView(final ViewGroup parent, int viewType)
	{
		return null;
	}
	
	public void removeTasksById(ArrayList<Integer> pageIds) {
		 // The index advances only when nothing was removed, so adjacent matches are not skipped:
		 // with ids [5, 5, 7] and pageIds [5], index 0 is removed twice and then 7 is kept. Only
		 // tasks changes; allTasks and the views are not updated here.
		 for (int i=0; i < tasks.size(); ) {
			 if (pageIds.contains(tasks.get(i).getTaskId())) {
				 tasks.remove(i);
			 } else {
				 i++;
			 }
		 }
	}
	
	public List<DownloadTask2> getTasks() {
		return tasks;
	}

	public void requestRefresh(final boolean isReloadAll) {
	    synchronized (lock) {
	    	// With two runs already pending a request is dropped, e.g. three quick calls post two
	    	// runnables and ignore the third. The count rises only if post returns true, and each
	    	// runnable decrements it after refreshAll finishes.
	    	if(pendingRefreshCount < 2)
	        {
	        	// post可能返回false
	            if (mainHandler.post(new Runnable() {
	                @Override
					public void run() {
	                	refreshAll(isReloadAll);
	                    synchronized (lock) {
	                        pendingRefreshCount--;
	                    }
	                }
	            }))
	            {
	                pendingRefreshCount++;
	            }
	        }
		}
	}

	/**
	 * Synchronized on the adapter itself, separate from lock, which guards only
	 * pendingRefreshCount.
	 */
	synchronized void refreshAll(boolean reload){
		if(reload) {
			loadTasks();
		}
		checkTasksAndRefresh();
		notifyDataSetChanged();
	}
	
	public synchronized void checkAdapterReady() {
		if (recyclerView == null)
			return;

		if (taskManager == null) {
		}
    }

	public boolean hasTasks() {
		if (tasks == null) {
			loadTasks();
		}
		// A null list triggers one synchronous load first; an empty or still-null list gives
		// false.
		return tasks != null && tasks.size() > 0;
	}
	
	public Drawable getTaskIcon(int taskId)
	{
		return null;
	}

	public void shutdownExecutor() {
		// After shutdown the executor accepts no new work.
		executor.shutdown();
	}

	public DownloadTask2 getTaskAt(int position) {
		// Out-of-range positions, including the placeholder, give null.
		if (position >= 0 && position < tasks.size())
			return tasks.get(position);
		return null;
	}

	public DownloadTask2 findTask(int position) {
		DownloadTask2 task = null;
		// Like getTaskAt, but also returns null while tasks has not been created.
		if (position >= 0 && tasks!= null && position < tasks.size())
			task = tasks.get(position);
		return task;
	}

	public void reloadTasksAsync() {
		// Only reloads the list on the main thread; it does not notify the adapter, so views
		// change on the next notification.
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				loadTasks();
			}
		});
	}
}
