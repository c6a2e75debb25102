/*
 * Keeps the list of one Weiyun category as three parts shown in order: upload tasks, offline
 * tasks, then cached cloud files, indexed as one sequence through getItem. The constructor fills
 * the parts from local managers and the cache, then either asks for a remote load or schedules a
 * refresh. WeiyunManager and OfflineManager report back through two listeners that rebuild the
 * parts, update the has-more flags and post messages to a main-thread handler, which calls the
 * Callback. The loading flag ensures only one requestLoad is in flight; both listeners clear it.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineManager;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineTaskInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 微云文件列表Presenter，维护列表数据逻辑
 */
public class WeiyunFileListPresenter {

	FileBrowserWindow fileTab = null;
	WeiyunFileListPresenter.Callback callback = null;
	public String typeId = "other";
	FilePageParam pageParam = null;
	public final ArrayList<UploadItem> uploadItems = new ArrayList<UploadItem>();
	public final ArrayList<OfflineTaskInfo> offlineItems = new ArrayList<OfflineTaskInfo>();
	public final ArrayList<FileInfo> cacheItems = new ArrayList<FileInfo>();
	/**
	 * Page size for both the cache and offline requests; a page shorter than this ends further
	 * paging.
	 */
	int pageSize = 0;
	boolean hasMoreCache = true;
	boolean hasMoreOffline = true;
	/**
	 * Set by requestLoad and cleared by each listener; while true, requestLoad and
	 * applyOfflineItem do nothing.
	 */
	boolean loading = false;

	public WeiyunFileListPresenter(FileBrowserWindow _fileTab, FilePageParam _pageParam,
			Callback _callback) {
		this(_fileTab, _pageParam, 50, _callback);
	}

	public WeiyunFileListPresenter(FileBrowserWindow _fileTab, FilePageParam _pageParam,
			int _pageSize, Callback _callback) {
		fileTab = _fileTab;
		pageParam = _pageParam;
		callback = _callback;
		pageSize = _pageSize;
		if (_pageParam != null && _pageParam.extras != null) {
			//获取分类id
			typeId = _pageParam.extras.getString("type_id");
		}
		loadUploadList();
		loadCacheItems(0);
		offlineItems.addAll(OfflineManager.instance.getTasksByType(typeId));
		//判断是否还有更多的数据
		hasMoreCache = cacheItems.size() < WeiyunManager.getInstance().getItemCount(typeId);
		hasMoreOffline = offlineItems.size() < OfflineManager.instance.getTypeTaskCount(typeId);
		//判断是否需要刷新数据
		if (needsInitialLoad()) {
			requestLoad(true, (byte) 2);
		}
		else if (cacheItems != null && cacheItems.size() > 0) {
			onLoadFinished(0);
		}
		else {
			requestLoad(true, (byte) 2);
		}
	}

	public interface Callback {
		void onRefresh();

		void onLoadFailed();
	}

	/**
	 * 主线程消息：1通知刷新列表，2通知onLoadFailed
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				callback.onRefresh();
				break;
			}
			case 2: {
				callback.onLoadFailed();
				break;
			}
			}
		}
	};

	void scheduleMessage(int what, int delay) {
		// Removing a pending message of the same kind first merges bursts into one callback, fired
		// after the latest delay.
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, delay);
	}

	public int getTotalCount() {
		return cacheItems.size() + uploadItems.size() + offlineItems.size();
	}

	public FileInfo findCacheItem(String fileId) {
		for (FileInfo fileInfo : cacheItems) {
			if (StringUtils.isStringEqual(fileInfo.fileId, fileId)) {
				return fileInfo;
			}
		}
		return null;
	}

	/**
	 * With 2 uploads, 3 offline tasks and 10 cache items, index 4 is offline item 2 and index 6 is
	 * cache item 1 (6-2-3); index 15 and up returns null.
	 */
	public Object getItem(int i) {
		if (i < uploadItems.size()) {
			return uploadItems.get(i);
		}
		else {
			int offlineIndex = i - uploadItems.size();
			if (offlineIndex < offlineItems.size()) {
				return offlineItems.get(offlineIndex);
			}
			int cacheIndex = offlineIndex - offlineItems.size();
			if (cacheIndex < cacheItems.size()) {
				return cacheItems.get(cacheIndex);
			}
		}
		return null;
	}

	void onLoadFinished(int offset) {
		scheduleMessage(1, 50);
		// Only a first-page result cancels a pending failure message and stores the current time
		// under "typeId_" plus the category id.
		if (offset == 0) {
			handler.removeMessages(2);
			BrowserEngine.getInstance().getPreferences()
					.putLong("typeId_" + typeId, Calendar.getInstance().getTimeInMillis());
		}
	}

	WeiyunManager.TaskListener managerListener = new WeiyunManager.TaskListener() {

		@Override
		public void onStateChanged(boolean isUpload) {
			// Rebuilds only the upload part and posts no refresh.
			if (isUpload) {
				uploadItems.clear();
				ArrayList<UploadItem> items = WeiyunManager.getInstance().getTasks(typeId);
				if (items != null)
					uploadItems.addAll(items);
			}
		}

		@Override
		public void onProgress(int offset) {
			WeiyunManager manager = WeiyunManager.getInstance();
			loading = false;
			int list_count = loadCacheItems(offset);
			// Both parts must hold: with pageSize 50, a page of 30 sets hasMoreCache false even
			// when the total is larger.
			hasMoreCache = (cacheItems.size() < manager.getItemCount(typeId))
					&& (list_count >= pageSize);
			// Setting this flag makes needsInitialLoad false for the category, so a later
			// presenter can start from the cache.
			WeiyunManager.putFlag("typeId_" + typeId, true);
			onLoadFinished(offset);
		}

		@Override
		public void onCountChanged(int count) {
			loading = false;
			// Failure path: onLoadFailed runs 300 ms later unless a first-page onLoadFinished
			// cancels it first.
			scheduleMessage(2, 300);
			if (count == 20) {
				hasMoreCache = false;
			}
		}
	};

	OfflineManager.TaskLoadCallback offlineListener = new OfflineManager.TaskLoadCallback() {
		@Override
		public void onTasksLoaded(String typeId, int offset, List<OfflineTaskInfo> tasks) {
			loading = false;
			if (offset <= 0) {
				offlineItems.clear();
			}
			//只保留offset之前的数据，其后的数据重新追加
			else if (offlineItems.size() > offset) {
				List<OfflineTaskInfo> startList = new ArrayList<OfflineTaskInfo>(
						offlineItems.subList(0, offset));
				offlineItems.clear();
				offlineItems.addAll(startList);
			}
			offlineItems.addAll(tasks);
			hasMoreOffline = tasks.size() >= pageSize
					&& offlineItems.size() < OfflineManager.instance.getTypeTaskCount(typeId);
			onLoadFinished(offset);
			OfflineManager.instance.clearAll();
		}
	};

	void loadUploadList() {
		uploadItems.clear();
		ArrayList<UploadItem> items = WeiyunManager.getInstance().getTasks(typeId);
		if (items != null) {
			uploadItems.addAll(items);
		}
	}

	/**
	 * Offset 0 replaces the whole list; any other offset removes items from that index on, so the
	 * reloaded page takes their place. Returns the fetched count, which onProgress uses for the
	 * full-page check.
	 */
	int loadCacheItems(int offset) {
		LinkedList<FileInfo> list = WeiyunManager.getInstance().getFileList(typeId, offset,
				pageSize);
		if (offset == 0) {
			cacheItems.clear();
		}
		//只保留offset之前的数据，其后的数据重新追加
		else {
			while (cacheItems.size() > offset) {
				cacheItems.remove(offset);
			}
		}
		cacheItems.addAll(list);
		return list.size();
	}

	boolean requestLoad(boolean more, byte refresh) {
		boolean changed = false;
		if (!loading) {
			loading = true;
			changed = true;
			// more=true requests from offset 0; false appends after the items already loaded in
			// each part.
			WeiyunManager.getInstance().uploadFile(typeId, more ? 0 : cacheItems.size(), pageSize,
					managerListener);
			OfflineManager.instance.loadTasks(typeId, more ? 0 : offlineItems.size(), pageSize,
					offlineListener);
			// Only refresh value 1 clears the manager's flags; the constructor passes 2.
			if (refresh == 1) {
				WeiyunManager.clearFlags();
			}
		}
		return changed;
	}

	boolean needsInitialLoad() {
		return !WeiyunManager.getFlag("typeId_" + typeId);
	}

	public boolean hasMore() {
		return hasMoreCache || hasMoreOffline;
	}

	/**
	 * Detaches the manager listener, cancels the upload task of each listed item and the offline
	 * load, and drops pending messages so the callback does not run after release.
	 */
	public void release() {
		WeiyunManager manager = WeiyunManager.getInstance();
		manager.removeTaskListener(managerListener);
		for (UploadItem item : this.uploadItems) {
			manager.cancelTask(item.id);
		}
		OfflineManager.instance.cancelLoad(typeId);
		OfflineManager.instance.clearAll();
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	public void showDeleteDialog(final UploadItem item) {
		if (item != null) {
			DialogBuilder builder = new DialogBuilder();
			builder.setTitle(ResourceHelper.getStringById(R.string.yz)).setMessage((String) null)
					.setButton1(R.string.bo, CommonDialog.ButtonType.RED).setButton2(R.string.be)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
							switch (id) {
							// Only a click whose view id is 100 removes the item here and in the
							// manager, then refreshes after 100 ms; other ids do nothing.
							case 100:
								StatCollector.getInstance().recordAction(454);
								uploadItems.remove(item);
								WeiyunManager.getInstance().finishUpload(item);
								scheduleMessage(1, 100);
								break;
							default:
								break;
							}
						}
					}).show();
		}
	}

	public void performItemAction(UploadItem item) {
		if (item != null) {
			WeiyunManager manager = WeiyunManager.getInstance();
			int state = item.uploadState;
			// States 1 and 3 lead to pause; every other state leads to retry.
			if (state != 1 && state != 3) {
				StatCollector.getInstance().recordAction(453);
				manager.retryTask(item);
			}
			else {
				StatCollector.getInstance().recordAction(452);
				manager.pauseTask(item);
			}
		}
	}

	public void applyOfflineItem(final OfflineTaskInfo task) {
		//只有在不是重新加载时才能操作离线列表
		if (!loading) {
			// Reloads the offline part from the manager and calls onRefresh directly, not through
			// the handler.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					offlineItems.clear();
					offlineItems.addAll(OfflineManager.instance.getTasksByType(typeId));
					callback.onRefresh();
				}
			};
			// With skipConfirm the task starts at once and the list is rebuilt at once; otherwise
			// the retry dialog receives the runnable.
			if (pageParam.skipConfirm) {
				OfflineManager.instance.startTask(task);
				runnable.run();
			}
			else {
				OfflineManager.instance.showRetryDialog(task, runnable);
			}
		}
	}
}
