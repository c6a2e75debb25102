/*
 * A single background task queue for thumbnails, running on its own thread from the first
 * getInstance call until release. Load tasks check the cache by a key built from the path and
 * size. They reload from the file when nothing is cached or the cached bitmap is too small, and
 * report through ThumbnailCallback on the queue thread. A freshly loaded bitmap is queued again as
 * a save task under the same cache key.
 */
package com.tencent.mtt.browser.file;

import android.graphics.Bitmap;

import com.tencent.mtt.base.task.TaskQueueRunnable;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

import java.io.File;

/**
 * 缩略图任务管理
 */
public class ThumbnailManager extends TaskQueueRunnable
{
	///////////////////////////////////////////////////////////////////
	// 管理
	private static ThumbnailManager instance = null;
	private ThumbnailManager() {
	}
	
	public static ThumbnailManager getInstance() {
		// The first call creates the instance and starts its worker thread, named
		// "FileRunnableManager".
		if (instance == null) {
			instance = new ThumbnailManager();
			new Thread(instance, "FileRunnableManager").start();
		}
		return instance;
	}
	
	public static void release() {
		if (instance != null)
			instance.quit();
		// Clearing the instance makes the next getInstance start a new thread.
		instance = null;
	}
	
	public interface ThumbnailCallback {
		void onThumbnailLoaded(Bitmap bm, ImageSizeInfo size, boolean fromCache);
		void onLoadFailed();
	}
	
	///////////////////////////////////////////////////////////////////
	// 保存缩略图文件
	public static class ThumbnailSaveTask implements TaskQueueRunnable.Task {
		public String path;
		public Bitmap bitmap;
		
		@Override
		public void execute() {
			FileThumbnails.saveThumbnail(path, bitmap);
		}

		@Override
		public void cancel() {
		}
	}

	public static void saveThumbnail(String path, Bitmap bm) {
		ThumbnailSaveTask task = new ThumbnailSaveTask();
		task.path = path;
		task.bitmap = bm;
		ThumbnailManager manager = ThumbnailManager.getInstance();
		manager.addTask(task);
	}
	
	///////////////////////////////////////////////////////////////////
	/** 读取缩略图 */
	public static class ThumbnailLoadTask implements TaskQueueRunnable.Task
	{
		public String path;
		public ImageSizeInfo size;
		public ThumbnailCallback callback;
		
		@Override
		public void execute() {
			String cacheKey = FileThumbnails.buildCacheKey(new File(path), size.width, size.height);
			Bitmap bm = FileThumbnails.getThumbnail(cacheKey, size.width, size.height);
			boolean fromCache = bm != null;
			
			// Reloads on a cache miss or when the cached bitmap is too small. The callback's flag
			// is true only if a cached copy existed and the new bitmap is also too small.
			if (!fromCache || !isLargeEnough(bm)) {
				bm = FileThumbnails.loadThumbnail(path, size);
				if (bm != null) {
					callback.onThumbnailLoaded(bm, size, fromCache && !isLargeEnough(bm));
					// 保存
					saveThumbnail(cacheKey, bm);
				} else {
					callback.onLoadFailed();
				}
			} else {
				callback.onThumbnailLoaded(bm, size, true);
			}
		}
		
		boolean isLargeEnough(Bitmap bm) {
			// Allows a 4-pixel shortfall: for a 100×100 request, 96×97 passes but 95×100 does not.
			return bm.getWidth() >= (size.width - 4) && bm.getHeight() >= (size.height - 4);
		}
		
		@Override
		public void cancel() { }
	}
	
	/**
	 * The task is queued and also returned to the caller.
	 */
	public ThumbnailLoadTask loadThumbnail(String path, int width, int height, ThumbnailCallback callback) {
		ThumbnailLoadTask task = new ThumbnailLoadTask();
		task.path = path;
		task.size = new ImageSizeInfo(width, height);
		task.callback = callback;
		addTask(task);
		return task;
	}
	
	public void submitTask(TaskQueueRunnable.Task task) {
		postTask(task);
	}
}
