/*
 * Keeps one DirectoryCache per storage root and answers file queries across all of them, plus a
 * persisted list of recently read files. The first getInstance call scans the roots and registers
 * for broadcasts. A media broadcast posts a delayed message 2 to the main-looper handler, which
 * reconciles the roots, scans every cache and notifies ScanListeners. Cache callbacks post
 * messages 1 and 3, which fold into the shared dirty flag before reaching listeners. Read records
 * are two "|"-joined setting strings, paths and timestamps, matched by index with the newest
 * first. They are rewritten on RoutineDaemon2, and then onReadRecordChanged runs on the main
 * looper.
 */
package com.tencent.mtt.browser.file.cache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.browser.file.FileManager;
import com.tencent.mtt.browser.setting.PushSettingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 封装多个DirectoryCache
 * 
 *
 */
public class FileCacheManager implements ConnectivityListener,
		DirectoryCache.DirectoryCacheListener {
	/**
	 * Called on the main looper after a read record is added, removed or cleared.
	 */
	public interface ReadRecordListener {
		void onReadRecordChanged();
	}

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile FileCacheManager sInstance = null;

	/**
	 * Keyed by storage root, with nested roots already removed; reads and writes hold the lock on
	 * this.
	 */
	final Map<File, DirectoryCache> dirCaches = new HashMap<File, DirectoryCache>();

	/**
	 * Sticky flag passed to ScanListeners: set by messages 1 and 3, cleared only at the start of
	 * rescanAndNotify.
	 */
	boolean dirty = false;

	/**
	 * Set by scanRoots when a cache is added or dropped; while set, every file-change message
	 * counts as dirty.
	 */
	boolean rootsChanged = false;

	/**
	 * Registration ignores duplicates; callbacks are sent from eventHandler and from
	 * rescanAndNotify.
	 */
	ArrayList<ScanListener> stateListeners = new ArrayList<ScanListener>();
	/**
	 * Created on the first addReadRecordListener; null means no listener has ever been added.
	 */
	Set<ReadRecordListener> changeListeners;

	public interface ScanListener {
		public void onFilesChanged(boolean add);

		public void onFilesRemoved(boolean remove);

		public void onScanComplete();
	}

	/**
	 * Bound to the main looper, so queued events run there whatever thread posted them.
	 */
	Handler eventHandler;

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 is a file change from a cache (obj is its Boolean flag), 2 is a storage
			// mount change, and 3 is a file removal (obj is its Boolean flag).
			switch (msg.what) {
			// 文件变化
			case 1:
				boolean add = (Boolean) msg.obj;
				if (add || rootsChanged) {
					dirty = true;
				}

				// Coalesces bursts: listeners hear only when no later message 1 is queued and no
				// cache is scanning. Because dirty is sticky, an add seen earlier in the burst is
				// still reported.
				if (!hasMessages(1) && !isAnyScanning()) {
					for (ScanListener listener : stateListeners) {
						listener.onFilesChanged(dirty);
					}
				}
				break;
			// 存储设备状态变化，重新扫描
			case 2: {
				// Drops queued duplicates, so broadcasts that arrive close together cause one
				// rescan.
				removeMessages(2);
				rescanAndNotify();
				break;
			}
			// 文件删除
			case 3: {
				// onFileRemoved clears older pending 3 messages, so this is the latest removal
				// flag.
				boolean remove = (Boolean) msg.obj;
				if (remove) {
					dirty = true;
				}

				for (ScanListener listener : stateListeners) {
					listener.onFilesRemoved(dirty);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	private FileCacheManager() {
		// The handler exists before scanRoots registers this object with the caches, whose
		// callbacks post to it.
		eventHandler = new EventHandler(Looper.getMainLooper());
		// 扫描存储设备变更
		scanRoots();
		// Storage broadcasts then reach onBroadcast.
		BrowserEngine.getInstance().getBrowserLoader().addListener(this);
	}

	/**
	 * Double-checked locking: the lock is taken only while sInstance is still null.
	 */
	public static FileCacheManager getInstance() {
		if (sInstance == null) {
			synchronized (FileCacheManager.class) {
				if (sInstance == null) {
					sInstance = new FileCacheManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Drops every root lying inside another root so no directory is cached twice. It mutates and
	 * returns the given list. The trailing separator keeps "/sdcard" from matching "/sdcard1",
	 * since "/sdcard1/" does not start with "/sdcard/". Example: [/a, /a/b, /c] becomes [/a, /c].
	 */
	private ArrayList<File> removeNestedPaths(ArrayList<File> paths) {
		if (paths.size() > 1) {
			// Two roots: the inner one is removed; if both are equal, index 0 is removed.
			if (paths.size() == 2) {
				String path0 = paths.get(0).getAbsolutePath() + File.separator;
				String path1 = paths.get(1).getAbsolutePath() + File.separator;
				if (path0.startsWith(path1)) {
					paths.remove(0);
				} else if (path1.startsWith(path0)) {
					paths.remove(1);
				}
			} else {
				ArrayList<String> directories = new ArrayList<String>(paths.size());
				boolean isIgnored[] = new boolean[paths.size()];
				directories.add(paths.get(0).getAbsolutePath() + File.separator);
				isIgnored[0] = false;

				for (int i = 1; i < paths.size(); i++) {
					directories.add(paths.get(i).getAbsolutePath() + File.separator);
					isIgnored[i] = false;

					// A path inside an earlier one is ignored and the search stops. An earlier
					// path inside this one is ignored instead. Of two equal paths the later is
					// ignored.
					for (int j = 0; j < i; j++) {
						if (directories.get(i).startsWith(directories.get(j))) {
							isIgnored[i] = true;
							break;
						} else if (directories.get(j).startsWith(directories.get(i))) {
							isIgnored[j] = true;
						}
					}
				}

				// Removing from the end keeps the lower indices valid.
				for (int i = paths.size() - 1; i >= 0; i--) {
					if (isIgnored[i]) {
						paths.remove(i);
					}
				}
			}
		}
		return paths;
	}

	/**
	 * Merges two lists that are expected newest-first by modifiedTime, keeping at most topCount
	 * entries. On a tie, files1 wins. Example: times [9,5] and [7] with topCount 2 give [9,7].
	 */
	private ArrayList<FSFileInfo> mergeTopFiles(ArrayList<FSFileInfo> files1,
			ArrayList<FSFileInfo> files2, int topCount) {

		int count1 = files1.size();
		int count2 = files2.size();
		int count = 0;
		int index1 = 0;
		int index2 = 0;

		FSFileInfo fileInfo1;
		FSFileInfo fileInfo2;

		ArrayList<FSFileInfo> mergedTopFiles = new ArrayList<FSFileInfo>(
				Math.min(count1 + count2, topCount));

		while (index1 < count1 && index2 < count2 && count < topCount) {
			fileInfo1 = files1.get(index1);
			fileInfo2 = files2.get(index2);
			if (fileInfo1.modifiedTime >= fileInfo2.modifiedTime) {
				mergedTopFiles.add(fileInfo1);
				index1++;
			} else {
				mergedTopFiles.add(fileInfo2);
				index2++;
			}
			count++;
		}

		// One list is used up or the cap was reached; the rest of the other list is copied while
		// room remains.
		while (index1 < count1 && count < topCount) {
			mergedTopFiles.add(files1.get(index1));
			index1++;
			count++;
		}

		while (index2 < count2 && count < topCount) {
			mergedTopFiles.add(files2.get(index2));
			index2++;
			count++;
		}

		return mergedTopFiles;
	}

	/**
	 * Returns the cache whose root, plus a separator, prefixes path plus a separator. A path equal
	 * to a root therefore matches that root. Returns null when no root contains the path.
	 */
	private DirectoryCache findCacheFor(String path) {
		DirectoryCache foundDirCache = null;
		synchronized(this) {
			for (File rootKey : dirCaches.keySet()) {
				String rootPath = rootKey.getAbsolutePath() + File.separator;
				if ((path + File.separator).startsWith(rootPath)) {
					foundDirCache = dirCaches.get(rootKey);
					break;
				}
			}
		}

		return foundDirCache;
	}

	/**
	 * -1 means no cache returned a non-negative count, including when there are no caches.
	 * Otherwise the non-negative counts are summed, so -1, 3 and 4 give 7.
	 */
	public int countFiles(byte type) {
		int result = -1;

		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				int count = dirCache.countFiles(type);
				if (count >= 0) {
					if (result >= 0) {
						count += result;
					}
					result = count;
				}
			}
		}

		return result;
	}

	/**
	 * A null path merges every cache's newest files into one list capped at maxListCount.
	 * Otherwise only the cache owning the path is asked, and the result is empty when none owns
	 * it.
	 */
	public ArrayList<FSFileInfo> listFiles(String path, byte type,
										   int maxListCount) {
		ArrayList<FSFileInfo> topFiles = new ArrayList<FSFileInfo>();

		if (path == null) {
			// 合并模式
			synchronized(this) {
				for (DirectoryCache dirCache : dirCaches.values()) {
					ArrayList<FSFileInfo> files = dirCache.listFiles(type, maxListCount);
					topFiles = mergeTopFiles(topFiles, files, maxListCount);
				}
			}
		} else {
			DirectoryCache foundDirCache = findCacheFor(path);
			if (foundDirCache != null) {
				topFiles = foundDirCache.listFiles(path, type, maxListCount);
			}
		}

		return topFiles;
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		// Only mount-state changes matter; the 3000 ms delay and the removeMessages(2) in the
		// handler collapse a series of them into one rescan.
		if (Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action)
				|| Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(action)
				|| Intent.ACTION_MEDIA_EJECT.equalsIgnoreCase(action)
				|| Intent.ACTION_MEDIA_REMOVED.equalsIgnoreCase(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equalsIgnoreCase(action)) {

			eventHandler.sendEmptyMessageDelayed(2, 3000L);
		}
	}

	/**
	 * A HashSet, so adding the same listener twice has no effect.
	 */
	public synchronized void addReadRecordListener(ReadRecordListener listener) {
		if (listener != null) {
			if (changeListeners == null) {
				changeListeners = new HashSet<ReadRecordListener>();
			}
			changeListeners.add(listener);
		}
	}

	public void addScanListener(ScanListener listener) {
		if (stateListeners.contains(listener) == false) {
			stateListeners.add(listener);
		}
	}

	@Override
	public void onFileChanged(File dir, boolean netChanged) {
		eventHandler.obtainMessage(1, netChanged).sendToTarget();
	}

	/**
	 * Every cache gets the path and handles it itself.
	 */
	public void invalidatePath(String path) {
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				dirCache.invalidatePath(path);
			}
		}
	}

	/**
	 * A null path goes to every cache. Otherwise only the owning cache is updated, and every other
	 * cache gets setDirty(false).
	 */
	public void updatePath(String path, boolean remove) {
		if (path == null) {
			// 合并模式
			synchronized(this) {
				for (DirectoryCache dirCache : dirCaches.values()) {
					dirCache.updatePath(path, remove);
				}
			}
		} else {
			DirectoryCache foundDirCache = findCacheFor(path);

			if (foundDirCache != null) {
				foundDirCache.updatePath(path, remove);
			}

			synchronized(this) {
				for (DirectoryCache dirCache : dirCaches.values()) {
					if (dirCache != foundDirCache) {
						dirCache.setDirty(false);
					}
				}
			}
		}
	}

	/**
	 * Runs on RoutineDaemon2 and reads the stored strings there. It keeps the entries whose path
	 * is not in paths, rejoins both strings and notifies ReadRecordListeners. When either stored
	 * string is empty, nothing is written and no one is notified.
	 */
	public void removeReadRecords(final List<String> paths) {
		if (paths == null || paths.size() <= 0) {
			return;
		}
		RoutineDaemon2.getInstance().post(
				new Runnable() {
					@Override
					public void run() {
						String path = PushSettingStore.getString(
								"ReadRecord_PATHS", "");
						String times = PushSettingStore.getString(
								"ReadRecord_TIMES", "");

						List<String> newPath = new LinkedList<String>();
						List<String> newTimes = new LinkedList<String>();

						if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(times)) {
							String[] pathArr = path.split("\\|");
							String[] timesArr = times.split("\\|");
							if (pathArr != null && pathArr.length > 0) {
								for (int i = 0; i < pathArr.length; i++) {
									String p = pathArr[i];
									boolean contains = false;
									Iterator<String> it = paths.iterator();
									while (it.hasNext()) {
										if (p.equals(it.next())) {
											contains = true;
											break;
										}
									}
									if (contains == false) {
										newPath.add(p);
										// A timestamp is carried over only when one exists at the
										// same index.
										if (i < timesArr.length) {
											newTimes.add(timesArr[i]);
										}
									}
								}
							}

							// Rejoins with "|"; the timestamps loop is bounded by newPath's size
							// and adds only the times present.
							StringBuilder pathSb = new StringBuilder();
							StringBuilder timesSb = new StringBuilder();

							int size = newPath.size();
							for (int i = 0; i < size; i++) {
								pathSb.append(newPath.get(i));
								if (i != size - 1) {
									pathSb.append("|");
								}
								if (i < newTimes.size()) {
									timesSb.append(newTimes.get(i));
									if (i != size - 1) {
										timesSb.append("|");
									}
								}
							}
							PushSettingStore.putString(
									"ReadRecord_PATHS",
									pathSb.toString());
							PushSettingStore.putString(
									"ReadRecord_TIMES",
									timesSb.toString());
							// Listener callbacks run on the main looper under the instance lock.
							eventHandler.post(
									new Runnable() {
										@Override
										public void run() {
											synchronized(FileCacheManager.this) {
												if (changeListeners != null) {
													Iterator<ReadRecordListener> it = changeListeners.iterator();
													while (it.hasNext()) {
														ReadRecordListener l = it.next();
														l.onReadRecordChanged();
													}
												}
											}
										}
									});
						}
					}
				});
	}

	public void setAllDirty(boolean dirty) {
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				dirCache.setDirty(dirty);
			}
		}
	}

	/**
	 * A TreeSet with the file-name comparator merges the caches' lists into one ordered list.
	 * Entries the comparator ranks equal are kept once.
	 */
	public ArrayList<FSFileInfo> listSortedFiles(byte type) {
		TreeSet<FSFileInfo> sortedFileSet = new TreeSet<FSFileInfo>(
				new FileListUtils.FileNameComparator());

		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				sortedFileSet.addAll(dirCache.listSortedFiles(type));
			}
		}

		ArrayList<FSFileInfo> sortedFileList = new ArrayList<FSFileInfo>();
		sortedFileList.addAll(sortedFileSet);
		return sortedFileList;
	}

	public synchronized void removeReadRecordListener(ReadRecordListener listener) {
		if (listener != null && changeListeners != null) {
			changeListeners.remove(listener);
		}
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeScanListener(ScanListener listener) {
		if (listener != null) {
			stateListeners.remove(listener);
		}
	}

	@Override
	public void onFileRemoved(File dir, boolean removed) {
		// Only the newest pending removal message survives.
		eventHandler.removeMessages(3);
		eventHandler.obtainMessage(3, removed).sendToTarget();
	}

	public void addReadRecord(final String path) {
		// Nothing is recorded in privacy mode or for an empty path.
		if (BrowserEngine.getInstance().getSettings().isPrivacyMode() == false) {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			RoutineDaemon2.getInstance().post(
					new Runnable() {
						// The new path goes first with the current time, and an older copy of the
						// same path is dropped. Example: paths "a|b" with times "1|2", then adding
						// b at time 9, give "b|a" and "9|1".
						@Override
						public void run() {
                             /*
                              *路径和时间戳都用"|"做分隔符，按下标一一对应：
                              *ReadRecord_PATHS(存放路径)
                              *ReadRecord_TIMES(存放时间戳)
                              */
							String path2 = PushSettingStore.getString("ReadRecord_PATHS", "");
							String times = PushSettingStore.getString("ReadRecord_TIMES", "");

							List<String> newPath = new LinkedList<String>();
							newPath.add(path);
							List<String> newTimes = new LinkedList<String>();
							newTimes.add(String.valueOf(System.currentTimeMillis()));

							if (!TextUtils.isEmpty(path2) && !TextUtils.isEmpty(times)) {
								String[] pathArr = path2.split("\\|");
								String[] timesArr = times.split("\\|");
								if (pathArr != null && pathArr.length > 0) {
									for (int i = 0; i < pathArr.length; i++) {
										String p = pathArr[i];
										if (p.equals(path)) {
											continue;
										}
										newPath.add(p);
										if (i < timesArr.length) {
											newTimes.add(timesArr[i]);
										}
									}
								}
							}

							// Keeps only the 20 newest records.
							if (newPath.size() > 20) {
								newPath = newPath.subList(0, 20);
								newTimes = newTimes.subList(0, 20);
							}

							StringBuilder pathSb = new StringBuilder();
							StringBuilder timesSb = new StringBuilder();

							int size = newPath.size();
							for (int i = 0; i < size; i++) {
								pathSb.append(newPath.get(i));
								if (i != size - 1) {
									pathSb.append("|");
								}
								if (i < newTimes.size()) {
									timesSb.append(newTimes.get(i));
									if (i != size - 1) {
										timesSb.append("|");
									}
								}
							}
							PushSettingStore.putString("ReadRecord_PATHS", pathSb.toString());
							PushSettingStore.putString("ReadRecord_TIMES", timesSb.toString());
							eventHandler.post(
									new Runnable() {
										@Override
										public void run() {
											synchronized(FileCacheManager.this) {
												if (changeListeners != null) {
													Iterator<ReadRecordListener> it = changeListeners.iterator();
													while (it.hasNext()) {
														ReadRecordListener l = it.next();
														l.onReadRecordChanged();
													}
												}
											}
										}
									});
						}
					});
		}
	}

	/**
	 * Reconciles dirCaches with the current storage directories. New roots get a cache listening
	 * to this manager, and roots now gone are released and dropped. Returns whether anything
	 * changed.
	 */
	boolean scanRoots() {
		rootsChanged = false;
		ArrayList<File> roots = FileUtils2.getStorageDirs();

		roots = removeNestedPaths(roots);

		synchronized(this) {
			for (File root : roots) {
				if (dirCaches.containsKey(root)) {
					continue;
				}

				DirectoryCache dirCache = new DirectoryCache(root);
				dirCache.addListener(this);
				dirCaches.put(root, dirCache);
				rootsChanged = true;
			}

			// Keys are gathered first and removed after the loop, because removing inside the
			// entry iteration would throw ConcurrentModificationException.
			ArrayList<File> deletedDirs = new ArrayList<File>();
			for (Map.Entry<File, DirectoryCache> rootEntry : dirCaches.entrySet()) {
				if (!roots.contains(rootEntry.getKey())) {
					DirectoryCache dirCache = rootEntry.getValue();
					// A dropped cache is refreshed, detached from this manager and released before
					// its key is removed.
					dirCache.refresh();
					dirCache.removeListener(this);
					dirCache.release();

					deletedDirs.add(rootEntry.getKey());
					rootsChanged = true;
				}
			}

			for (File dir : deletedDirs) {
				dirCaches.remove(dir);
			}
		}
		return rootsChanged;
	}

	/**
	 * The merged list capped at 1 holds only the newest file across all roots.
	 */
	public String getTopFilePath(byte type) {
		ArrayList<FSFileInfo> fis = listFiles(null, type, 1);
		if (!fis.isEmpty()) {
			return fis.get(0).filePath;
		}
		return null;
	}

	/**
	 * Runs from message 2 on the main looper and can also be called directly. dirty is reset
	 * first, so later messages start from a clean flag.
	 */
	public void rescanAndNotify() {
		dirty = false;
		scanRoots();

		boolean scanFinished = false;

		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				// onScanComplete fires when at least one cache's scan() returns true.
				if (dirCache.scan()) {
					scanFinished = true;
				}
			}
		}

		if (scanFinished) {
			for (ScanListener listener : stateListeners) {
				listener.onScanComplete();
			}
		}
	}

	/**
	 * Adds up every cache's total for the type; with no caches the result is 0.
	 */
	public long sumSize(byte type) {
		long result = 0;
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				result += dirCache.sumSize(type);
			}
		}
		return result;
	}

	public void refreshAll() {
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				dirCache.refresh();
			}
		}
	}

	public void reloadAll() {
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				dirCache.reload();
			}
		}
	}

	/**
	 * Returns false before the singleton exists and true when there are no roots. Otherwise it
	 * returns true as soon as any single cache reports no files.
	 */
	public boolean hasNoFiles() {
		if (sInstance == null) {
			return false;
		} else if (sInstance.dirCaches.isEmpty()) {
			return true;
		}

		synchronized(this) {
			for (DirectoryCache cache : dirCaches.values()) {
				if (cache.hasNoFiles()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Adds the per-type counts across caches; SparseIntArray.get returns 0 for a type not yet
	 * present.
	 */
	public SparseIntArray countByTypeMap() {
		SparseIntArray result = new SparseIntArray();
		synchronized(this) {
			for (DirectoryCache cache : dirCaches.values()) {
				SparseIntArray countTypesMap = cache.countByType();

				for (int index = 0; index < countTypesMap.size(); index++) {
					int type = countTypesMap.keyAt(index);
					int countByType = countTypesMap.valueAt(index);
					result.put(type, countByType + result.get(type));
				}
			}
		}

		return result;
	}

	/**
	 * 销毁时，需从BrowserLoader中移除监听、清空dirCaches
	 */
	public void release() {
		// sInstance itself is kept, so later getInstance calls return this object with no caches.
		if (sInstance != null) {
			BrowserEngine.getInstance().getBrowserLoader().removeListener(sInstance);
			synchronized(this) {
				for (DirectoryCache dirCache : dirCaches.values()) {
					dirCache.release();
				}
				sInstance.dirCaches.clear();
			}
		}
	}

	/** True once every storage root has been scanned and none is scanning. */
	public boolean isLoaded() {
		// A negative type-0 count marks a cache that has not loaded; with no caches the result is
		// true.
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				if (dirCache.isScanning() || dirCache.countFiles((byte) 0) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Message 1 holds back onFilesChanged while this returns true.
	 */
	public boolean isAnyScanning() {
		synchronized(this) {
			for (DirectoryCache dirCache : dirCaches.values()) {
				if (dirCache.isScanning()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true whenever the stored path string is non-empty. The existence loop only lets that
	 * happen sooner.
	 */
	public boolean hasExistingRecord() {
		String path = PushSettingStore.getString("ReadRecord_PATHS", "");
		//比较谨慎的做法是先循环看看path中是否有文件存在。
		if (!TextUtils.isEmpty(path)) {
			String[] p = path.split("\\|");
			if (p != null && p.length > 0) {
				for (String s : p) {
					if (!TextUtils.isEmpty(s)) {
						File f = new File(s);
						if (f.exists()) {
							return true;
						}
					}
				}
			}
		}
		if (!TextUtils.isEmpty(path)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the calling thread. It returns an FSFileInfo for each stored path that still exists,
	 * newest first, with its timestamp in extras under "lastReadTime". Empty entries are skipped.
	 */
	public ArrayList<FSFileInfo> loadReadRecords() {
		String path = PushSettingStore.getString("ReadRecord_PATHS", "");
		String times = PushSettingStore.getString("ReadRecord_TIMES", "");

		boolean needFix = false;

		final List<String> newPath = new LinkedList<String>();
		final List<String> newTimes = new LinkedList<String>();

		ArrayList<FSFileInfo> fsFileInfoList = new ArrayList<FSFileInfo>();
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(times)) {
			String[] pathArr = path.split("\\|");
			String[] timesArr = times.split("\\|");
			if (pathArr != null && pathArr.length > 0) {
				for (int i = 0; i < pathArr.length; i++) {
					String p = pathArr[i];
					if (!TextUtils.isEmpty(p)) {
						File f = new File(p);
						if (f.exists()) {
							final FSFileInfo file = FileManager.toFileInfo(f);
							if (file != null) {
								if (i < timesArr.length) {
									Bundle b = new Bundle();
									b.putString("lastReadTime", timesArr[i]);
									file.extras = b;
								}
								fsFileInfoList.add(file);
							}
							// The path is kept even when toFileInfo returns null, because only the
							// file's existence decides this.
							newPath.add(p);
							if (i < timesArr.length) {
								newTimes.add(timesArr[i]);
							}
						} else {
							// A stored path whose file no longer exists triggers the rewrite
							// below.
							needFix = true;
						}
					}
				}
			}

			// 有记录的文件已不存在时，重写记录
			if (needFix) {
				// Rewrites the strings with only the existing files, in the background; newPath
				// and newTimes are final so the Runnable can use them.
				RoutineDaemon2.getInstance().post(
						new Runnable() {
							@Override
							public void run() {
								StringBuilder pathSb = new StringBuilder();
								StringBuilder timesSb = new StringBuilder();

								int size = newPath.size();
								for (int i = 0; i < size; i++) {
									pathSb.append(newPath.get(i));
									if (i != size - 1) {
										pathSb.append("|");
									}
									if (i < newTimes.size()) {
										timesSb.append(newTimes.get(i));
										if (i != size - 1) {
											timesSb.append("|");
										}
									}
								}
								PushSettingStore.putString("ReadRecord_PATHS", pathSb.toString());
								PushSettingStore.putString("ReadRecord_TIMES", timesSb.toString());
							}
						});
			}
		}

		return fsFileInfoList;
	}

	/**
	 * Stores empty strings on RoutineDaemon2, and then ReadRecordListeners are called on the main
	 * looper.
	 */
	public void clearReadRecords() {
		RoutineDaemon2.getInstance().post(
				new Runnable() {
					@Override
					public void run() {
						PushSettingStore.putString("ReadRecord_PATHS", "");
						PushSettingStore.putString("ReadRecord_TIMES", "");
						eventHandler.post(
								new Runnable() {
									@Override
									public void run() {
										synchronized(FileCacheManager.this) {
											if (changeListeners != null) {
												Iterator<ReadRecordListener> it = changeListeners.iterator();
												while (it.hasNext()) {
													ReadRecordListener l = it.next();
													l.onReadRecordChanged();
												}
											}
										}
									}
								});
					}
				}

		);
	}
}
