/*
 * Adapter for a list that mixes three kinds of rows: upload tasks, offline tasks and remote files.
 * It delegates item data, counts and loading to a WeiyunFileListPresenter that exists only after
 * setSortMode(2). Until then, counts are zero and binding skips item data. The presenter reports
 * back through loaderCallback, which switches the page mode and refreshes the list. Taps are
 * debounced, then routed by row view class: file rows start a download, upload rows run the
 * presenter's item action, and offline rows are applied. The adapter also listens for upload rows'
 * close-button events through UploadListener2.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadManager2.ResultCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.BaseFileItemView;
import com.tencent.mtt.browser.file.BaseFileListAdapter;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FileListItemView;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineTaskInfo;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineTaskListItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

public class WeiyunFilePage2 extends BaseFileListAdapter<FileInfo> implements UploadListener2 {
	/**
	 * Stays null until setSortMode(2), so the methods that use it check for null first.
	 */
	WeiyunFileListPresenter taskLoader;
	WeiyunFileListPresenter.Callback loaderCallback;
	/**
	 * Time of the last accepted tap, used for the 500 ms debounce. 0 means no tap yet.
	 */
	long lastClickTime = 0;

	public WeiyunFilePage2(FileBrowserWindow context, FilePageParam fileParams, ScrollbarRecyclerView rv) {
		super(context, fileParams, rv);
		// Turns off selection, swipe and item clicks on the recycler view for this page.
		rv.selectable = false;
		rv.setSwipeEnabled(false);
		rv.setItemClickEnabled(false);

		loaderCallback = new WeiyunFileListPresenter.Callback() {
			@Override
			public void onRefresh() {
				// The page leaves loading mode only once the presenter has nothing more to load.
				// While more pages remain, the mode is unchanged.
				if (!taskLoader.hasMore()) {
					showNormalPage();
				}

				// The watermark is shown 50 ms later, on the adapter's handler, rather than in
				// this call.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						recyclerView.setWatermarkVisible(true);
						recyclerView.postInvalidate();
					}

				}, 50);

				notifyDataSetChanged();
			}

			@Override
			public void onLoadFailed() {
				// A failed load puts the page into mode 1, the same mode showLoadingPage uses.
				setMode(1);
			}
		};

		// The page stays in loading mode until the presenter calls back.
		showLoadingPage();
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int itemType) {
		EditableItemBase baseItem = new EditableItemBase();
		BaseFileItemView base = null;

		// Types 16, 17 and 18 match what getItemViewType returns for upload, offline and file
		// items. Any other type leaves contentView null, and onItemSelectChanged returns early for
		// such rows.
		switch (itemType) {
		case 16: {
			WeiyunTaskItemView item = new WeiyunTaskItemView(fileOperator.context, this);
			item.setListener(this);
			base = item;
			item.setupItem();
			break;
		}
		case 17: {
			OfflineTaskListItem item = new OfflineTaskListItem(fileOperator.context);
			base = item;
			item.setupItem();
			break;
		}
		case 18: {
			FileListItemView item = new FileListItemView(fileOperator.context, 1);
			base = item;
			item.largeLayout = true;
			item.setupItem();
			break;
		}

		}

		baseItem.contentView = base;
		return baseItem;
	}

	@Override
	public void onItemCheckChanged(View itemview, int position, boolean needCheck) {

	}

	@Override
	public void onItemSelectChanged(View itemview, int position, EditableItemBase holder) {
		View v = (holder != null ? holder.contentView : null);
		// Clicks are ignored while the operator is transitioning or the page is covered.
		if (null == v || fileOperator.isTransitioning() || pageView.isPageShown()) {
			return;
		}

		// A second tap within 500 ms is dropped, for example one 300 ms after the last accepted
		// tap. Only accepted taps update lastClickTime.
		if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}

		lastClickTime = System.currentTimeMillis();

		if (v instanceof FileListItemView) {
			FSFileInfo fsInfo = ((FileListItemView) v).getFileInfo();
			if (fsInfo != null) {
				// The row's extra value is cast to String and used as the key into the presenter's
				// cache. Nothing is downloaded if the entry or its URL is missing.
				FileInfo fileInfo2 = taskLoader.findCacheItem((String) fsInfo.extra);
				if (fileInfo2 == null || TextUtils.isEmpty(fileInfo2.url)) {
					return;
				}
				DownloadTask newTask = new DownloadTask();
				newTask.url = fileInfo2.url;
				newTask.redirectUrl = fileInfo2.name;
				newTask.fileSize = fileInfo2.size;
				// The content type is derived from the file name, not from the URL.
				newTask.contentType = BrowserFileHelper.getTypeDirPath(fileInfo2.name);
				newTask.canSplit = true;
				newTask.canResume = true;
				newTask.wifiOnly = true;
				newTask.hasLength = true;
				newTask.scene = 5;
				newTask.stateInfo = new ResultCallback() {
					@Override
					public void onResult(int resultCode) {
						// Only result codes 2 and 3 send the one-time statistic.
						if (resultCode == 2 || resultCode == 3) {
							StatManager.getInstance().reportBehaviorOnce("N226");
						}
					}
				};
				BrowserEngine.getInstance().getPluginManager().startDownload(newTask);
			}
		} else if (v instanceof WeiyunTaskItemView) {
			WeiyunTaskItemView wtv = (WeiyunTaskItemView) v;
			UploadItem item = (UploadItem) wtv.getItem();
			// Upload rows in state 0 ignore taps.
			if (item != null && item.uploadState != 0) {
				taskLoader.performItemAction(item);
			}
		} else if (v instanceof OfflineTaskListItem) {
			OfflineTaskListItem oli = (OfflineTaskListItem) v;
			OfflineTaskInfo task = oli.getItem();
			taskLoader.applyOfflineItem(task);
		}
	}

	public void onItemLongClick(View itemview, int position, EditableItemBase holder) {
	}

	@Override
	public void onStart() {

	}

	@Override
	public void setSortMode(byte sortMode) {
		// Sort mode 2 builds a new presenter, replacing any earlier one. Every other mode reloads
		// through the existing presenter and does nothing if there is none.
		if (sortMode == 2) {
			taskLoader = new WeiyunFileListPresenter(fileOperator, pageParam, loaderCallback);
		} else {
			if (taskLoader != null) {
				taskLoader.requestLoad(true, sortMode);
			}
		}
	}

	@Override
	public void onUploadStarted(UploadItem item) {
		if (taskLoader != null) {
			// A started upload is handed to the same presenter action a row tap uses.
			taskLoader.performItemAction(item);
		}
	}

	@Override
	public boolean onItemLongClick(View itemview, int position) {
		return false;
	}

	@Override
	public void onBindCell(EditableItemBase cell, int position, int type) {
		View v = cell.contentView;
		if (null != taskLoader) {
			Object item = taskLoader.getItem(position);
			WeiyunManager uploadMgr = WeiyunManager.getInstance();
			if (v != null) {
				if (v instanceof WeiyunTaskItemView) {
					// A recycled view is removed from the manager's listeners before being bound
					// to the item at its new position.
					uploadMgr.removeUploadListener((WeiyunTaskItemView) v);
				}

				if (v instanceof WeiyunTaskItemView) {
					// The cast relies on getItemViewType having picked this view class from the
					// same item's class at this position.
					UploadItem taskItem = (UploadItem) item;
					WeiyunTaskItemView taskView = (WeiyunTaskItemView) v;
					taskView.bindTask(taskItem);
					taskView.showTypeIcon();
					taskView.setHighlighted(false);
					uploadMgr.cancelTaskWith(taskItem.id, taskView);
				} else if (v instanceof OfflineTaskListItem) {
					OfflineTaskInfo mTaskItem = (OfflineTaskInfo) item;
					OfflineTaskListItem taskView = (OfflineTaskListItem) v;
					taskView.setItem(mTaskItem);
					taskView.loadThumbnail();
					taskView.setHighlighted(false);
				} else if (v instanceof FileListItemView) {
					FSFileInfo info = FileListUtils.toFSFileInfo((FileInfo) item);
					FileListItemView fileView = (FileListItemView) v;
					fileView.bind(info, 1, null, false, true, false);
					fileView.setHighlighted(false);
					fileView.loadDefaultIcon();
				}
			}
		}
		// Called even when there is no presenter yet.
		super.onBindCell(cell, position, type);
	}

	@Override
	public void onUploadFinished(UploadItem item) {
		if (taskLoader != null) {
			// Reached from an upload row's close button, and asks the presenter to show its delete
			// dialog for that item.
			taskLoader.showDeleteDialog(item);
		}
	}

	public boolean isSelectMode() {
		if (recyclerView != null) {
			// Recycler mode 1 counts as select mode, and upload rows ignore close-button clicks
			// while it is active.
			return recyclerView.mode == 1;
		}
		return false;
	}

	@Override
	public int getBaseCount() {
		return taskLoader != null ? taskLoader.getTotalCount() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;

		if (taskLoader != null) {
			int count = taskLoader.getTotalCount();
			// Positions outside the presenter's count, and null items, give type 0. Items of any
			// other class give type 3.
			if (position >= 0 && position < count) {
				Object item = taskLoader.getItem(position);
				if (item != null) {
					if (item instanceof UploadItem) {
						type = 16;
					} else if (item instanceof OfflineTaskInfo) {
						type = 17;
					} else if (item instanceof FileInfo) {
						type = 18;
					} else {
						type = 3;
					}
				}
			}
		}
		return type;
	}

	@Override
	public void onItemChanged(int itemType) {
		// Item type 1 starts the file operator, and any other value stops it.
		if (itemType == 1) {
			fileOperator.onStart();
		} else {
			fileOperator.onStop();
		}
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		if (null != taskLoader && taskLoader.hasMore() && taskLoader != null) {
			// Further pages are always requested with sort mode 3, whatever mode the first load
			// used.
			taskLoader.requestLoad(false, (byte) 3);
		}
	}

	void showNormalPage() {
		setMode(0);
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void onRefresh() {
		if (taskLoader != null) {
			// Only releases the presenter. No reload is started here.
			taskLoader.release();
		}
	}

	void showLoadingPage() {
		setMode(1);
	}


	@Override
	public boolean hasSelection() {
		// Reports the presenter's needsInitialLoad state, or false when there is no presenter.
		return taskLoader != null ? taskLoader.needsInitialLoad() : false;
	}
}
