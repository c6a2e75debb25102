/*
 * Runs one shared manager that downloads novel chapters page by page for offline reading, keeps
 * each book's progress in memory and through NovelOfflineDao, and reports progress to registered
 * listeners. startBookDownload records the target total and asks NovelBookshelfEngine for pay
 * info. onDownloadResult receives per-serial URLs and starts one UrlFetchTask for each. Each
 * finished task reaches onTaskCompleted, which saves the chapters to NovelCacheManager and posts a
 * message to a main-looper handler, either to fetch the next page or to announce completion.
 * Failures go through onTaskFailed, and connectivity broadcasts flag books as stopped or resume
 * unfinished ones.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.STFlowData;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NovelOfflineManager extends DefaultTaskListener implements
		ConnectivityListener {

	private static NovelOfflineManager instance;
	private Handler handler;

	/**
	 * Download count that resumeDownloads passes when it restarts a book, and that onTaskCompleted
	 * passes when it re-queues after running out of memory.
	 */
	public int maxRetries = 10;
	/**
	 * Highest serial id saved so far for each book id. It is seeded at download start and raised
	 * by parseDownloadResponse. onTaskFailed saves it as curSerialId, and the out-of-memory path
	 * resumes from it plus one.
	 */
	private Map<String, Integer> currentSerialIds = new HashMap<String, Integer>();
	/**
	 * Requested serial total for each book, set by startBookDownload. Paging stops when a page's
	 * highest serial equals it.
	 */
	Map<String, Integer> totalSerials = new HashMap<String, Integer>();
	/**
	 * A key present means a download for that book is in progress (see isRunning). Its value turns
	 * false when the network drops, which lets resumeDownloads restart the book. The key is
	 * removed on completion, on failure or when the book is removed.
	 */
	Map<String, Boolean> runningBooks = new HashMap<String, Boolean>();
	/**
	 * While true, the handler drops every message, and onTaskCompleted and parseDownloadResponse
	 * discard results.
	 */
	boolean paused = false;
	/**
	 * Cached copy of the table, loaded once by getBookList. addBook, mergeBook and removeBook keep
	 * it in step with the rows.
	 */
	private ArrayList<SerialProgress> bookList = new ArrayList<SerialProgress>();
	private boolean bookListLoaded = false;
	/**
	 * Serial ids whose returned content was empty. The completion message reports a book's list in
	 * a beacon and then drops it.
	 */
	public Map<String, ArrayList<Integer>> failedSerials = new HashMap<String, ArrayList<Integer>>();

	NovelOfflineDao dao;
	private ArrayList<OfflineTaskListener> listeners;

	/**
	 * Receives progress events. notifyListeners calls it on the posting thread, which is the main
	 * thread for events sent from the handler.
	 */
	public interface OfflineTaskListener {
		public void onTaskUpdate(NovelEngineEvent event);
	}

	/**
	 * Builds the DAO (which ensures the table exists), the listener list and a main-looper
	 * handler, then registers for broadcasts. Handler work and the listener callbacks it triggers
	 * therefore run on the UI thread.
	 */
	private NovelOfflineManager() {
		dao = new NovelOfflineDao();
		listeners = new ArrayList<OfflineTaskListener>();
		if (Apn.is2GMode()) {
			maxRetries = 10;
		}

		// msg.what selects the action: 0 is completion, 1 the next page, 2 resume after reconnect,
		// 3 failure, and 4 only reads the book id.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int bookIntId = msg.what;
				if (paused)
					return;
				switch (bookIntId) {
				case 0:
					// 下载完成当前页
					Bundle bundle = msg.getData();
					String bookId = bundle.getString("book_id");
					int currentSerial;

					// Uses the requested total as the event target when it is known, and otherwise
					// the last serial sent in the message.
					if (totalSerials.get(bookId) != null) {
						currentSerial = totalSerials.get(bookId);
					} else {
						currentSerial = bundle.getInt("cur_serial_id");
					}

					if (runningBooks.containsKey(bookId)) {
						runningBooks.remove(bookId);
					}

					// Each state change sends two events with eventType 107, one built with second
					// argument 3 and one with 2.
					NovelEngineEvent event = new NovelEngineEvent(true, 3);
					event.bookId = bookId;
					event.finished = true;
					event.serialId = bundle.getInt("cur_serial_id");
					event.eventType = 107;
					event.targetSerialId = currentSerial;
					notifyListeners(event);

					NovelEngineEvent ne = new NovelEngineEvent(true, 2);
					ne.bookId = bookId;
					ne.finished = true;
					ne.serialId = currentSerial;
					ne.eventType = 107;
					notifyListeners(ne);

					// showNovelShelf acts only while the settings flag it checks is unset.
					showNovelShelf(bookId);

					// Builds "NovelOfflineManager-", then each failed id followed by a dash, then
					// the current time; e.g. ids 4 and 9 give NovelOfflineManager-4-9-<millis>.
					// The string is reported under the book id.
					if (failedSerials.containsKey(bookId)) {
						ArrayList<Integer> failedList = failedSerials
								.get(bookId);
						failedSerials.remove(bookId);
						StringBuffer sb = new StringBuffer();
						sb.append("NovelOfflineManager-");
						for (Integer id : failedList) {
							sb.append(id);
							sb.append("-");
						}
						sb.append(System.currentTimeMillis());

						Map<String, String> beaconKey = new HashMap<String, String>();

						beaconKey.put(bookId, sb.toString());

						StatManager3.getInstance().reportBeacon(
								"MTT_UPLOAD_NOVEL_CACHE",
								beaconKey);
					}

					break;
				case 1:
					// 继续下载下一页
					Bundle bundle0 = msg.getData();
					int currentSerial1 = bundle0.getInt("cur_serial_id");
					String bookId1 = bundle0.getString("book_id");
					int downCount = bundle0.getInt("download_count");
					// msg.obj carries the next-page URL set by parseDownloadResponse. The next
					// fetch starts before listeners hear about this page.
					startDownloadTask((String) msg.obj, currentSerial1, bookId1,
							downCount);
					NovelEngineEvent event1;
					event1 = new NovelEngineEvent(true, 3);
					event1.bookId = bookId1;
					event1.finished = false;
					event1.serialId = currentSerial1;
					event1.eventType = 107;
					notifyListeners(event1);

					event1 = new NovelEngineEvent(true, 2);
					event1.bookId = bookId1;
					event1.finished = false;
					event1.serialId = currentSerial1;
					event1.eventType = 107;
					notifyListeners(event1);

					break;
				case 2:
					// Posted by onNetworkChanged when the connection comes back.
					resumeDownloads();
					break;
				case 3:
					// 下载失败
					Bundle bundle1 = msg.getData();
					String bookId2 = bundle1.getString("book_id");
					int currentSerial2 = bundle1.getInt("cur_serial_id");
					NovelEngineEvent event2;
					event2 = new NovelEngineEvent(false, 3);
					event2.bookId = bookId2;
					event2.finished = false;
					event2.serialId = currentSerial2;
					event2.eventType = 107;
					notifyListeners(event2);
					event2 = new NovelEngineEvent(false, 2);
					event2.bookId = bookId2;
					event2.finished = false;
					event2.serialId = currentSerial2;
					event2.eventType = 107;
					notifyListeners(event2);
					break;

				// Posted by queueSerials when next is true; the handler reads the book id and does
				// nothing else.
				case 4:
					bundle1 = msg.getData();
					bookId2 = bundle1.getString("book_id");
					break;

				}
			}
		};
		// Registration delivers intents to onBroadcast, which is how connectivity changes
		// arrive.
		BrowserEngine.getInstance().getBrowserLoader().register(this);

	}

	/**
	 * Creates the shared instance on first use. Synchronized so concurrent first calls build only
	 * one instance, DAO and broadcast registration.
	 */
	public static synchronized NovelOfflineManager getInstance() {
		if (instance == null) {
			instance = new NovelOfflineManager();
		}

		return instance;
	}

	/**
	 * Reports only UrlFetchTask results. bytesRead holds the start time set in startDownloadTask,
	 * so it becomes startTime. A BrowserEngine status of 0 or 3 puts the byte counts in the
	 * primary fields, and any other status in the secondary ones. Errors are caught so reporting
	 * never breaks the download path.
	 */
	public static void reportFlowData(NetTask ntask) {
		try {
			if (ntask == null
					|| ntask instanceof UrlFetchTask == false)
				return;
			UrlFetchTask task = (UrlFetchTask) ntask;

			STFlowData data = new STFlowData();
			data.flowType = "offline_novel";
			data.startTime = task.bytesRead;
			data.endTime = System.currentTimeMillis();
			if (BrowserEngine.getInstance().getCurrentStatus() == 0
					|| BrowserEngine.getInstance().getCurrentStatus() == 3) {
				data.requestFlow = task.getRequestFlow();
				data.responseFlow = task.getResponseFlow();
			} else {
				data.secondaryRequestFlow = task.getRequestFlow();
				data.secondaryResponseFlow = task.getResponseFlow();
			}
			StatManager3.getInstance().reportFlowData(data);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests pay info for the given serial ids and marks the book running before any result
	 * arrives.
	 */
	private void queueSerials(String bookId, int downloadCount,
			ArrayList<Integer> idList, boolean silent, boolean next,
			boolean isReverse) {
		NovelBookshelfEngine.getInstance().requestPayInfo(bookId, idList,
				downloadCount, silent, isReverse);
		runningBooks.put(bookId, true);
		if (next) {
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("book_id", bookId);
			message.what = 4;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns true only when a response with status "success" and at least one detail entry was
	 * saved and a follow-up message was posted. An empty, failed or malformed response returns
	 * false, which onTaskCompleted treats as a failure.
	 */
	private boolean parseDownloadResponse(String responseText,
			int requestSerialId, String bookId, int downCount) {
		if (TextUtils.isEmpty(responseText) || paused)
			return false;
		boolean hasNext = false;
		try {
			JSONObject json = new JSONObject(responseText);
			String status = json.getString("status");

			boolean isSuccess = false;
			if (!TextUtils.isEmpty(status) && "success".equals(status)) {
				isSuccess = true;
			}
			if (!isSuccess)
				return false;

			String resourceId = json.getString("resourceid");
			if (TextUtils.isEmpty(resourceId)) {
				return false;
			}

			JSONArray details = json.getJSONArray("details");

			int detailCount = json.getJSONArray("details") != null ? json
					.getJSONArray("details").length() : 0;
			// Tracks the highest serial id on this page. It becomes the book's recorded progress
			// and decides whether paging goes on.
			int maxSerialId = 1;

			if (detailCount > 0) {
				for (int i = 0; i < detailCount; i++) {
					JSONObject detail = (JSONObject) details.opt(i);
					if (detail == null)
						continue;
					ChapterContent content = new ChapterContent();
					content.content = detail.getString("serialcontent");
					content.serialMd5 = detail.getString("serialmd5");
					content.serialUrl = detail.getString("serialurl");
					content.serialId = detail.getInt("serialid");
					content.resourceId = resourceId;
					content.serialName = detail.getString("serialname");

					if (detail.has("sitename")) {
						content.siteName = detail.getString("sitename");
					}
					if (detail.has("strContentUniqID")) {
						content.contentUniqId = detail.getString("strContentUniqID");
					}
					if (detail.has("strSerialUniqID")) {
						content.serialUniqId = detail.getInt("strSerialUniqID");
					}
					content.contentSource = 1;

					// Empty content is still saved, but its id is kept for the completion report.
					if (TextUtils.isEmpty(content.content)) {
						if (!failedSerials.containsKey(resourceId)
								|| failedSerials.get(resourceId) == null) {
							failedSerials.put(resourceId,
									new ArrayList<Integer>());
						}
						failedSerials.get(resourceId).add(content.serialId);
					}

					NovelCacheManager.getInstance().saveContent(resourceId,
							content, true, null);
					maxSerialId = Math.max(maxSerialId, content.serialId);
				}
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("book_id", bookId);
				bundle.putInt("cur_serial_id", maxSerialId);
				bundle.putInt("download_count", downCount);
				bundle.putString("book_name", "");
				// Recorded before the message goes out, so a later failure saves progress up to
				// this page.
				currentSerialIds.put(bookId, maxSerialId);
				String strNextDownloadUrl = json.getString("nextdownloadurl");
				message.setData(bundle);
				// download next page if threshould is not reached
				if (!TextUtils.isEmpty(strNextDownloadUrl)
						&& maxSerialId != totalSerials.get(bookId)) {
					// Paging goes on with the server's next URL unless this page reached the
					// requested total. E.g. with total 30, a page ending at serial 30 sends
					// completion even if a next URL exists.
					message.what = 1;
					message.obj = strNextDownloadUrl;
				} else {
					message.what = 0; // 发出下载完成的通知
					message.setData(bundle);
				}
				handler.sendMessage(message);
				hasNext = true;
			}

		} catch (Exception e) {
		}
		return hasNext;
	}

	/**
	 * Sets extend1 on the cached entry and in the table, and returns the DAO's row count.
	 */
	public int setExtend1(String bookId, int i) {
		findBook(bookId).extend1 = i;
		return dao.updateExtend1(bookId, i);
	}

	@Override
	public void onBroadcast(final Intent intent) {
		// Only connectivity changes are handled; other actions are ignored.
		if (intent != null) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				onNetworkChanged(intent);
			}
		}
	}

	/**
	 * Uses the same rules as NovelOfflineDao.updateBook, so the cached entry and the row stay
	 * alike. Positive values overwrite, status and cpId always do, and status 3 copies the total
	 * into extend1. saveBook calls this only after findBook has found the entry.
	 */
	public void mergeBook(SerialProgress pro) {
		SerialProgress target = findBook(pro.bookId);

		if (pro.curSerialId > 0)
			target.curSerialId = pro.curSerialId;
		if (pro.totalSerialId > 0)
			target.totalSerialId = pro.totalSerialId;
		if (pro.serialCount > 0)
			target.serialCount = pro.serialCount;
		if(pro.status == 3){
			target.extend1 = pro.totalSerialId;
		}

		target.status = pro.status;

		target.cpId = pro.cpId;

		dao.updateBook(pro);
	}

	void notifyListeners(NovelEngineEvent event) {
		// Calls listeners in the order they were added.
		if (listeners != null && listeners.size() > 0) {
			for (OfflineTaskListener listener : listeners) {
				if (listener != null)
					listener.onTaskUpdate(event);
			}
		}
	}

	public void addListener(OfflineTaskListener listener) {
		// Null and duplicate registrations are ignored.
		if (listeners != null && listener != null
				&& !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * When isNovelUserConfigShown is false, sets the shelf-shown flag, installs a shortcut to the
	 * shelf and shows a long toast with the book name in angle brackets. When the shelf item has
	 * no name, another string resource is used instead.
	 */
	public void showNovelShelf(String bookId) {

		if (!BrowserEngine.getInstance().getSettings()
				.isNovelUserConfigShown()) {
			BrowserEngine.getInstance().getSettings()
					.setNovelShelfShown(true);

			final String url = "qb://ext/novel/shelf?ch=001203";
			final String title = ResourceHelper
					.getStringById(R.string.as4);
			ShortcutInstaller.installShortcut(url, title, ResourceHelper
					.getBitmapById(com.tencent.mtt.R.drawable.novel_launcher_icon),
					11028, false);
			String name;
			NovelBook book = NovelBookshelfEngine.getInstance()
					.findOrCreateShelfItem(bookId, 2, 0);
			if (null != book && !TextUtils.isEmpty(book.name)) {
				name = book.name;
			} else {
				name = ResourceHelper.getStringById(R.string.apl);
			}

			String cacheOver = "<<"
					+ name
					+ ">>"
					+ ResourceHelper.getStringById(R.string.apk);
			ToastHelper.showBottomToast(cacheOver,
					Toast.LENGTH_LONG);
			return;

		}
	}

	/**
	 * downloadReqCount becomes the target total; download_count is only passed on. A book with no
	 * record, or with curSerialId 0, starts from serial 1 and gets a fresh record. Otherwise the
	 * stored record is clamped and extended, and the download resumes at curSerialId + 1.
	 */
	public void startBookDownload(String bookId, int downloadReqCount,
			int download_count) {
		SerialProgress pro = findBook(bookId);
		ArrayList<Integer> idList = new ArrayList<Integer>();

		totalSerials.put(bookId, downloadReqCount);

		if (pro == null || pro.curSerialId == 0) {
			idList.add(1);
			currentSerialIds.put(bookId, 0); // sync start serialId
			queueSerials(bookId, download_count, idList, true, true, true);

			pro = new SerialProgress();
			pro.bookId = bookId;
			pro.curSerialId = 0;
			pro.status = 1;

			pro.totalSerialId = downloadReqCount;
			saveBook(pro);
		} else {
			// E.g. stored 40 of 40 with a request for 45: the record is first marked status 3,
			// then the larger total sets 45 and status 1 again, and serial 41 is queued.
			if (pro.curSerialId >= pro.totalSerialId) {
				pro.curSerialId = pro.totalSerialId;
				pro.status = 3;
			}
			// 实际总章节数大于之前数量的时候更新章节总数
			if (pro.totalSerialId < downloadReqCount) {
				pro.totalSerialId = downloadReqCount;
				pro.status = 1;
			}
			dao.updateBook(pro);

			// A finished book queues nothing, so it is not marked running.
			if (pro.curSerialId < pro.totalSerialId) {
				idList.add(pro.curSerialId + 1);

				currentSerialIds.put(bookId, pro.curSerialId); // sync start serialId
				queueSerials(bookId, download_count, idList, true, true, true);
			}
		}
	}

	/**
	 * resultCode, statusMessage, mode and bytesRead carry the serial id, book id, download count
	 * and start time to onTaskCompleted and reportFlowData. Total, read and connect limits are
	 * each 120000 ms.
	 */
	void startDownloadTask(String url, int currentSerial, String bookId,
			int download_count) {
		UrlFetchTask urlfetcher = new UrlFetchTask(url, this);
		urlfetcher.resultCode = currentSerial;
		urlfetcher.statusMessage = bookId;
		urlfetcher.mode = download_count;
		urlfetcher.bytesRead = System.currentTimeMillis();
		urlfetcher.setTimeBudget(120000);
		urlfetcher.setReadTimeout(120000);
		urlfetcher.setConnectTimeout(120000);
		TaskManager.getInstance().execute(urlfetcher);
	}

	/**
	 * On success, one fetch starts for each serial id and URL in downloadSerials. On failure, the
	 * running mark is removed and a message 3 is posted.
	 */
	public void onDownloadResult(boolean isSuccess, String bookId,
			Map<Integer, String> downloadSerials, boolean isTrail,
			int trailNum, int currentSerialId, int download_count) {

		if (isSuccess) {
			if (downloadSerials != null && downloadSerials.size() > 0) {
				Set<Map.Entry<Integer, String>> entrySet = downloadSerials
						.entrySet();
				for (Map.Entry<Integer, String> entry : entrySet) {
					Integer key = entry.getKey();
					startDownloadTask(entry.getValue(), key, bookId,
							download_count);
				}
			}
		} else {
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("book_id", bookId);
			bundle.putInt("cur_serial_id", currentSerialId);
			message.what = 3;
			message.setData(bundle);

			if (runningBooks.containsKey(bookId)) {
				runningBooks.remove(bookId);
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Loaded from the database on the first call only. Later calls return the same list, which
	 * addBook and removeBook change in place.
	 */
	public ArrayList<SerialProgress> getBookList() {
		if (!bookListLoaded) {
			bookList = dao.queryAll();
			bookListLoaded = true;
		}
		return bookList;
	}

	/**
	 * Reconnection posts the resume to the handler, so it runs on the main thread. On disconnect,
	 * each running book is flagged false but kept in the map: isRunning still reports it, and
	 * resumeDownloads will restart it.
	 */
	public void onNetworkChanged(Intent intent) {

		if (Apn.isNetworkConnected()) {
			// 网络恢复，继续未完成的下载
			handler.sendEmptyMessage(2);
		} else {
			// 网络断开，标记任务为未运行
			Set<String> keySet = runningBooks.keySet();
			if (keySet.size() > 0) {
				for (String bookId : keySet) {
					if (!TextUtils.isEmpty(bookId)) {
						runningBooks.put(bookId, false);
					}
				}
			}
		}
	}

	/**
	 * The cached copy sets extend1 to the total, matching what insertBook writes to extend_1.
	 */
	public void addBook(SerialProgress pro) {
		SerialProgress target = new SerialProgress();
		target.bookId = pro.bookId;
		target.curSerialId = pro.curSerialId;
		target.status = pro.status;
		target.totalSerialId = pro.totalSerialId;
		target.extend1 = pro.totalSerialId;
		target.serialCount = pro.serialCount;
		target.cpId = pro.cpId;

		getBookList().add(target);
		dao.insertBook(pro);
	}

	public void removeListener(OfflineTaskListener listener) {
		if (listeners != null && listener != null
				&& listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Creates or merges a fresh record at serial 0 with status 1, storing i as cpId. A nonzero
	 * cpId keeps resumeDownloads from restarting the book.
	 */
	public void createBook(String bookId, int downloadReqCount, int i) {
		SerialProgress pro = new SerialProgress();
		pro.bookId = bookId;
		pro.curSerialId = 0;
		pro.serialCount = 0;
		pro.status = 1;
		pro.totalSerialId = downloadReqCount;
		pro.extend1 = pro.totalSerialId;
		pro.cpId = i;
		saveBook(pro);
	}

	/**
	 * True while the id is a key in runningBooks, even after a network loss has set its value to
	 * false.
	 */
	public boolean isRunning(String bookId) {
		return runningBooks.containsKey(bookId);
	}

	/**
	 * Linear search of the cached list. Returns null for an empty id or when nothing matches.
	 */
	public SerialProgress findBook(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return null;
		}
		SerialProgress target = null;
		for (SerialProgress bk : getBookList()) {
			if (bk != null) {
				if (bookId.equals(bk.bookId)) {
					target = bk;
					break;
				}
			}
		}
		return target;
	}

	/**
	 * Reads the rows from the database rather than the cache. Restarts each book with status 1 and
	 * cpId 0 that is absent from runningBooks or flagged false, using maxRetries as the download
	 * count.
	 */
	protected void resumeDownloads() {
		ArrayList<SerialProgress> allbooks = dao.queryAll();
		for (SerialProgress item : allbooks) {
			boolean isRuning = false;
			if (runningBooks.containsKey(item.bookId)) {
				isRuning = runningBooks.get(item.bookId);
			}
			if (!isRuning && item.status == 1 && item.cpId == 0) {
				startBookDownload(item.bookId, item.totalSerialId, maxRetries);
			}
		}
	}

	/**
	 * Chooses update or insert by whether the cached list holds the id. findBook loads that list
	 * first, so it reflects the table before any write.
	 */
	public void saveBook(SerialProgress pro) {
		SerialProgress book = findBook(pro.bookId);
		if (book != null) {
			mergeBook(pro);
		} else {
			addBook(pro);
		}
	}

	/**
	 * With cpId 0, progress is curSerialId over totalSerialId; e.g. 12 of 40 gives 30. Otherwise
	 * status 3 gives 100, and status 1 uses serialCount over the shelf item's totalSerials. Other
	 * statuses give 0. The result is capped at 100 and truncated to an int.
	 */
	public int getProgress(String bookId) {
		SerialProgress pro = findBook(bookId);
		float progressValue = 0;

		if (pro == null) {
			return 0;
		} else if (pro.cpId == 0) {
			progressValue = (float) pro.curSerialId / pro.totalSerialId * 100;
		} else if (pro.status == 3) {
			progressValue = 100;
		} else if (pro.status == 1) {
			NovelBook fullPro = NovelBookshelfEngine.getInstance()
					.getShelfItem(bookId, 0);
			if (fullPro == null)
				return 0;
			progressValue = (float) pro.serialCount / fullPro.totalSerials * 100;
		} else if (pro.status == 0) {
			progressValue = 0;
		}

		if (progressValue > 100) {
			progressValue = 100;
		}

		return (int) progressValue;
	}

	/**
	 * Clears every in-memory map for the book, removes the first cached entry with that id and
	 * deletes its row.
	 */
	public void removeBook(String bookId) {
		if (currentSerialIds.containsKey(bookId)) {
			currentSerialIds.remove(bookId);
		}
		if (totalSerials.containsKey(bookId)) {
			totalSerials.remove(bookId);
		}
		if (runningBooks.containsKey(bookId)) {
			runningBooks.remove(bookId);
		}
		for (Iterator<SerialProgress> bookIterator = getBookList().iterator(); bookIterator != null
				&& bookIterator.hasNext();) {
			SerialProgress target = bookIterator.next();
			if (target.bookId.equals(bookId)) {
				bookIterator.remove();
				break;
			}
		}
		dao.deleteBook(bookId);

	}

	/**
	 * hasNext starts true so a task whose text could not be built is not handled twice, since the
	 * catch blocks have already failed or re-queued it. Bytes are decoded with the platform
	 * default charset, and flow data is reported on every path after the early return.
	 */
	@Override
	public void onTaskCompleted(NetTask ntask) {
		if (ntask == null || ntask instanceof UrlFetchTask == false || paused)
			return;
		UrlFetchTask task = (UrlFetchTask) ntask;

		String responseText = null;
		boolean hasNext = true;

		try {
			responseText = new String(task.getResponseBytes());
		} catch (OutOfMemoryError oom) {
			if (maxRetries == 50) {
				maxRetries = 10; // 重置maxRetries
				int downloadIdx = 0;
				// Resumes at the serial after the last saved one, or at serial 1 when nothing was
				// saved.
				if (currentSerialIds.get(task.statusMessage) != null) {
					downloadIdx = currentSerialIds.get(task.statusMessage) + 1;
				} else {
					downloadIdx = 1;
				}
				// 重新入队加载当前页
				ArrayList<Integer> idList = new ArrayList<Integer>();
				idList.add(downloadIdx);
				queueSerials(task.statusMessage, maxRetries, idList, true,
						false, true);
			} else {
				onTaskFailed(ntask);
			}
			responseText = null;
		} catch (Exception e) {
			onTaskFailed(ntask);
			responseText = null;
		}

		if (!TextUtils.isEmpty(responseText)) {
			hasNext = parseDownloadResponse(responseText, task.resultCode,
					task.statusMessage, task.mode);
		}
		if (!hasNext) {
			onTaskFailed(ntask);
		}
		reportFlowData(ntask);
	}

	/**
	 * Saves the last known progress with status 1 so resumeDownloads picks the book up again. It
	 * then posts a failure message with the task's serial id and clears the running mark.
	 * updateBook skips zero values, so a serial of 0 keeps the stored one. With no known total,
	 * the total falls back to the current serial; e.g. saved serial 7 gives 7 of 7.
	 */
	@Override
	public void onTaskFailed(NetTask ntask) {
		if (ntask == null || ntask instanceof UrlFetchTask == false)
			return;
		UrlFetchTask task = (UrlFetchTask) ntask;
		SerialProgress pro = new SerialProgress();
		pro.bookId = task.statusMessage;
		if (currentSerialIds.get(task.statusMessage) != null) {
			pro.curSerialId = currentSerialIds.get(task.statusMessage);
		} else {
			pro.curSerialId = 0;
		}
		pro.totalSerialId = totalSerials.get(task.statusMessage) != null ? totalSerials
				.get(task.statusMessage) : pro.curSerialId;
		pro.status = 1;
		dao.updateBook(pro);

		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("book_id", task.statusMessage);
		bundle.putInt("cur_serial_id", task.resultCode);
		message.what = 3;
		message.setData(bundle);
		handler.sendMessage(message);

		if (runningBooks.containsKey(task.statusMessage)) {
			runningBooks.remove(task.statusMessage);
		}

	}
}
