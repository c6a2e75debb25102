/*
 * Runs the reading feature's network and cache traffic as one shared instance, reached through
 * getInstance. It sends WUP requests for summaries, article content, comments, the portal,
 * newer-article counts and the discovery list. Each request carries a PictureLoadOptions whose
 * priority field holds the caller's id, and its type byte later routes the reply. Successful
 * replies move to a private worker thread, which parses them, stores them through the
 * PageInfoMapper cache and tells the matching listener queue. A main-looper handler runs loadUrl
 * work and URL-loaded callbacks. Locked lists stop the same summary key or article id from being
 * requested twice at once.
 */
package com.tencent.mtt.external.read;

import MTT.BaseContent;
import MTT.BaseSummary;
import MTT.BoardSummary;
import MTT.BoardSummaryRsp;
import MTT.CidSummaryId;
import MTT.CommContentPV;
import MTT.CommentSum;
import MTT.Content;
import MTT.ContentBaseReq;
import MTT.CoolReadPic;
import MTT.GetCommentReq;
import MTT.GetCommentRsp;
import MTT.GetDiscoveryListReq;
import MTT.GetDiscoveryListRsp;
import MTT.GetNewsContentReq;
import MTT.GetNewsContentRsp;
import MTT.GetNumberOfNewerArticlesReq;
import MTT.GetNumberOfNewerArticlesResp;
import MTT.GetSummaryReq;
import MTT.GetSummaryRsp;
import MTT.LockSummary;
import MTT.PortalReq;
import MTT.PortalRsp;
import MTT.ReadPvStatInfo;
import MTT.StatInfo;
import MTT.Summary;
import MTT.SummaryBaseReq;
import MTT.ToupaiSite;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.QQMarketUpdateSettings;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.external.news.article.Insets;
import com.tencent.mtt.external.news.article.ReadPicListAdapter;
import com.tencent.mtt.external.news.article.ReadSummaryView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The class registers itself as the callback of every request it sends, so onWUPTaskSuccess and
 * onWUPTaskFail receive all replies. onBroadcast receives connectivity changes.
 */
public class ReadManager implements IWUPRequestCallBack, ConnectivityListener {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ReadManager instance;

	public static int sourceId = 0;

	public static boolean debugEnabled = false;

	/**
	 * The worker thread receives every successful WUP reply from onWUPTaskSuccess. The constructor
	 * creates it before anything is posted to workerHandler.
	 */
	private HandlerThread workerThread;
	private Handler workerHandler;

	private String tag = "ReadManager";

	private final int typeOne = 1;

	/**
	 * Incremented before each use, so the first task id handed out is 10001. These ids are the
	 * keys of pendingTasks and go into the request as the options' priority.
	 */
	public int nextRequestId = 10000;
	/**
	 * Goes up by one for each loadUrl message and down by one for each URL-loaded message. When it
	 * reaches zero, all registered PictureUrlCallbacks are dropped together.
	 */
	public int pendingCount = 0;

	public final int typeNone = 0;
	public final int typeFirst = 1;
	public final int typeSecond = 2;
	public final int typeThird = 3;
	public final int typeFourth = 4;
	public final int typeFifth = 5;

	/**
	 * Keys of summary requests still outstanding. A key is the caller id that later comes back as
	 * options.priority. Every access locks this list, and a key is released on each completion
	 * path, so the same key can be claimed again.
	 */
	private ArrayList<Integer> requestingSummaryIds = new ArrayList<Integer>();

	/**
	 * Caller ids that have a comment request outstanding; requestComments sends at most one per id
	 * until the reply or failure removes it.
	 */
	private ArrayList<Integer> requestingCommentIds = new ArrayList<Integer>();

	/**
	 * URLs that loadUrl is still fetching. A repeated URL is therefore answered at once instead of
	 * starting a second fetch.
	 */
	public ArrayList<String> pendingUrls = new ArrayList<String>();

	private final int invalidId = -1;

	/**
	 * Article ids whose content request has not finished. claimNewIds and claimNewCids add ids,
	 * and notifyNewsLoaded removes them, whether the load succeeded or failed.
	 */
	private ArrayList<Long> inFlightIds = new ArrayList<Long>();

	/**
	 * When true, both WUP callbacks return at once and the reply is dropped.
	 */
	private boolean cancelled = false;

	/**
	 * Image quality passed into Insets: 3 on a 2G network, 4 otherwise. updateImageQuality sets it
	 * at startup and on each connectivity change.
	 */
	public int imageQuality = 4;

	/**
	 * Both values are copied unchanged into every GetSummaryReq.
	 */
	private int pageSize = 120;
	private int maxPageSize = 120;

	/**
	 * Screen pixels are divided by this value to express requested picture sizes in
	 * density-independent units. It is forced to 2.5 when FORCE_HIGH_DENSITY is set.
	 */
	private float densityScale = 1.0f;

	/**
	 * Send time of a summary request, keyed by its caller id as a string. onSummaryResult removes
	 * the entry to work out how long the request took.
	 */
	private HashMap<String, Long> requestTimes = new HashMap<String, Long>();

	/**
	 * For the same string key, loadTimes stores when the reply was handled, and loadStats stores a
	 * ReadRange whose startTime holds the elapsed request time.
	 */
	public HashMap<String, Long> loadTimes = new HashMap<String, Long>();

	public HashMap<String, ReadRange> loadStats = new HashMap<String, ReadRange>();

	UiHandler uiHandler;

	/**
	 * Maps a task id from nextRequestId to the URL it loads. removePendingTask uses it to report
	 * that URL as loaded.
	 */
	public HashMap<Integer, ReadTaskInfo> pendingTasks = new HashMap<Integer, ReadTaskInfo>();

	PageInfoMapper cache;

	/**
	 * Fetched again lazily by several request methods while it is null. UiHandler ignores every
	 * message until it is set.
	 */
	WupRequestManager wupClient;

	/**
	 * The listener queues are concurrent, so the worker thread and the failure callback can
	 * iterate them while other threads add or remove listeners.
	 */
	private ConcurrentLinkedQueue<PageLoadListener> cellListeners;

	private ConcurrentLinkedQueue<PageLoadListener> summaryListeners;

	private ConcurrentLinkedQueue<PageLoadListener> newsListeners;

	private ConcurrentLinkedQueue<PictureResultCallback> loadListeners;

	private ConcurrentLinkedQueue<StatusListener> picListeners;

	private ConcurrentLinkedQueue<ReadCallback> refreshListeners;

	private ConcurrentLinkedQueue<CommentSource> commentListeners;

	private ConcurrentLinkedQueue<ReadStateListener> visibilityListeners;

	/**
	 * Callbacks waiting for loadUrl. Each one receives every loaded URL until the queue is
	 * cleared, so a callback has to check the URL it is given.
	 */
	public ConcurrentLinkedQueue<PictureUrlCallback> callbacks;

	/**
	 * Carries a request and its reply inside one Message, from onWUPTaskSuccess to the worker
	 * handler.
	 */
	private class RequestResult {
		public WUPRequest request = null;

		public WUPResponseBase response = null;

	}

	/**
	 * Carries the URL and callback of one loadUrl call into UiHandler message 5.
	 */
	private class PendingCallback {

		public String url;

		public PictureUrlCallback callback;

	}

	/**
	 * Runs on the main looper. Shown code changes pendingCount and pendingTasks only here and in
	 * runnables posted to this handler (removePendingTask); it also changes pendingUrls here.
	 * Message 5 starts a URL load, 4 reports a loaded URL and 3 delivers a newer-article count.
	 */
	private class UiHandler extends Handler {
		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// While no WUP context can be obtained, every message is consumed without effect,
			// including URL-loaded and count messages.
			if (wupClient == null) {
				wupClient = BrowserEngine.getInstance().getWupContext();
			}

			if (wupClient != null) {
				switch (msg.what) {
				case 5:
					final PendingCallback callback = (PendingCallback) msg.obj;
					final String url = callback.url;
					final PictureUrlCallback fnCallback = callback.callback;

					// The count and the callback are registered before it is known whether a fetch
					// is needed. Every path below then ends in exactly one URL-loaded message that
					// balances the count.
					pendingCount++;

					addCallback(fnCallback);

					// A portal URL is loaded through ReadPrefetchManager. The finish callback
					// reports the original url, not the loadedUrl it is given. If the portal URL
					// is already pending, it is reported at once.
					if (isPortalUrl(url)) {
						if (pendingUrls.contains(url)) {
							notifyUrlLoaded(url);
						} else {
							pendingUrls.add(url);
							nextRequestId++;

							final int instanceUniqueId = nextRequestId;

							pendingTasks.put(instanceUniqueId,
									new ReadTaskInfo(instanceUniqueId, url));

							ReadPrefetchManager loader = new ReadPrefetchManager();

							loader.setCallback(new PictureUrlCallback() {

								@Override
								public void onFinished(String loadedUrl) {
									notifyUrlLoaded(url);
								}

							});

							loader.startPrefetch();
						}
						break;
					}

					final String docIdStr = UrlUtils.getDataFromQbUrl(url,
							"mttsummaryid");

					// Content is fetched only when the URL has a summary id, the stored item has
					// no cover image and the URL is not already pending. Any other case falls
					// through and is reported at once.
					if (!TextUtils.isEmpty(docIdStr)
							&& TextUtils.isEmpty(getReadItem(docIdStr).coverImage)
							&& !pendingUrls.contains(url)) {
						pendingUrls.add(url);

						nextRequestId++;

						final int instanceUniqueId = nextRequestId;

						pendingTasks.put(instanceUniqueId,
								new ReadTaskInfo(instanceUniqueId, url));

						final String outerStatChannel = ReadUrlHelper
								.getCidFromUrl(url);
						final String innerStatChannel = UrlUtils
								.getDataFromQbUrl(url, "b_f");

						final ArrayList<Long> fnIds = new ArrayList<Long>();

						// The summary id must be a decimal long, because Long.parseLong throws on
						// anything else.
						fnIds.add(Long.parseLong(docIdStr));

						int screenWidth = BrowserEngine.getInstance()
								.getWidth2();
						int screenHeight = BrowserEngine.getInstance()
								.getContentHeight();

						int requestWidth = screenWidth;
						int requestHeight = screenHeight;

						// In landscape the sizes are swapped, so content is always requested in
						// portrait form. Example: a 1920x1080 content area with a 60 px status bar
						// asks for 1080 wide by 1860 high.
						if (screenWidth > screenHeight) {
							requestHeight = screenWidth
									- BrowserEngine.getInstance()
											.getStatusBarHeightInternal();

							requestWidth = screenHeight;
						}

						// The task id travels as the options' priority. When onNewsContentResult
						// or onWUPTaskFail ends, removePendingTask gets this id back and can
						// report the URL.
						requestNewsContent(outerStatChannel, fnIds,
								requestWidth, requestHeight, 0, "", null,
								instanceUniqueId, false, innerStatChannel,
								false);
						break;
					}

					// No fetch was needed, or one is already running, so the URL is reported right
					// away.
					notifyUrlLoaded(url);

					break;
				case 3:
					// arg1 is the newer-article count and arg2 the caller id, both set in
					// onNewerCountResult.
					notifyPicListeners(msg.arg1, msg.arg2);
					break;
				case 4:
					// A null obj is turned into the string "null" by the concatenation.
					for (PictureUrlCallback callback3 : callbacks) {
						callback3.onFinished("" + msg.obj);
					}

					pendingCount--;

					if (pendingCount == 0) {
						callbacks.clear();
					}

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Steps run in order. The worker thread comes first because the cleanup below is posted to it.
	 * The density is set before any request size is computed. resetNetworkState sets imageQuality
	 * before any Insets are built. Cache cleanup runs on the worker thread, not on the calling
	 * thread. The default tab is inserted once, and then the setting is cleared.
	 */
	private ReadManager() {
		initWorkerThread();

		densityScale = BrowserEngine.getInstance().getScreenDensity();

		if (DeviceUtils2.FORCE_HIGH_DENSITY) {
			densityScale = 2.5f;
		}

		BrowserEngine.getInstance().getBrowserLoader().addBroadcastListener(this);

		resetNetworkState();

		cache = new PageInfoMapper();

		wupClient = BrowserEngine.getInstance().getWupContext();

		uiHandler = new UiHandler(Looper.getMainLooper());
		cellListeners = new ConcurrentLinkedQueue<PageLoadListener>();
		summaryListeners = new ConcurrentLinkedQueue<PageLoadListener>();
		newsListeners = new ConcurrentLinkedQueue<PageLoadListener>();
		picListeners = new ConcurrentLinkedQueue<StatusListener>();
		refreshListeners = new ConcurrentLinkedQueue<ReadCallback>();
		loadListeners = new ConcurrentLinkedQueue<PictureResultCallback>();
		commentListeners = new ConcurrentLinkedQueue<CommentSource>();
		visibilityListeners = new ConcurrentLinkedQueue<ReadStateListener>();
		callbacks = new ConcurrentLinkedQueue<PictureUrlCallback>();

		workerHandler.post(new Runnable() {

			@Override
			public void run() {
				autoCleanCache();

				checkCacheCleanup();
			}

		});

		if (BrowserEngine.getInstance().getSettings().isReadInsertDefaultTab()) {
			cache.insertDefaultTab();

			BrowserEngine.getInstance().getSettings()
					.setReadInsertDefaultTab(false);
		}
	}

	/**
	 * Deletes the three legacy data files whose names are exactly a prefix plus cid; files that
	 * are absent are skipped. Names with a suffix, such as those from readPageKey, match only the
	 * substring filter in deleteCachedFiles.
	 */
	public static void clearCachedFiles(String cid) {
		File f = BrowserFileHelper.getDataSubFileLegacy("readSummaryPage" + cid);

		if (null != f && f.exists()) {
			f.delete();
		}

		f = BrowserFileHelper.getDataSubFileLegacy("readSummaryCell" + cid);

		if (null != f && f.exists()) {
			f.delete();
		}

		f = BrowserFileHelper.getDataSubFileLegacy("readSummaryCellMap" + cid);

		if (null != f && f.exists()) {
			f.delete();
		}
	}

	/**
	 * typeFirst becomes requestType, typeSecond the sourceType and typeThird the type. When
	 * isQbUrl is true, sid and eid are sent as begin and end indexes, cast to int, instead of as
	 * sid and eid. The network code is 2 for 2G, 3 for 3G, 1 for Wi-Fi and 0 otherwise. Pictures
	 * are requested only off 2G. Example: 1080x1920 px at density 3 with 48 px padding gives
	 * picWidth 360-16=344 and picHeight 640.
	 */
	private GetSummaryReq buildSummaryRequest(int typeFirst, int typeSecond,
			String cid, long sid, int typeThird, long eid, boolean isQbUrl,
			boolean refresh, boolean isAuthor) {
		GetSummaryReq summaryReq = new GetSummaryReq();
		SummaryBaseReq summaryBaseReq = new SummaryBaseReq();
		summaryBaseReq.userBase = BrowserEngine.getInstance().getUserBase();
		summaryBaseReq.sourceType = typeSecond;
		summaryBaseReq.cid = cid;

		summaryReq.maxPageSize = maxPageSize;
		summaryReq.pageSize = pageSize;
		if (!isQbUrl) {
			summaryBaseReq.sid = sid;
			summaryBaseReq.eid = eid;
		}
		summaryBaseReq.type = typeThird;
		summaryBaseReq.platform = 3;

		summaryReq.baseReq = summaryBaseReq;

		summaryReq.requestType = typeFirst;

		summaryReq.authorMode = isAuthor;

		int network_type = 0;

		if (Apn.is2GMode()) {
			network_type = 2;
		} else if (Apn.is3GMode()) {
			network_type = 3;
		} else if (Apn.isWifiMode()) {
			network_type = 1;
		}

		summaryReq.networkType = network_type;

		if (isQbUrl) {
			summaryReq.beginIndex = (int) sid;
			summaryReq.endIndex = (int) eid;
		}

		if (!Apn.is2GMode()) {
			summaryReq.needPicture = true;

			summaryReq.picQuality = 6;

			int fixWidth = BrowserEngine.getInstance().getWidth2();
			int fixHeight = BrowserEngine.getInstance().getContentHeight();

			int minVal = Math.min(fixWidth, fixHeight);
			int maxVal = Math.max(fixWidth, fixHeight);

			minVal = (int) (minVal / densityScale);

			minVal -= (int) (portalPadding() / densityScale);

			maxVal = (int) (maxVal / densityScale);

			summaryReq.picWidth = minVal;
			summaryReq.picHeight = maxVal;

			summaryReq.density = BrowserEngine.getInstance().getScreenDensity();
		}

		return summaryReq;
	}

	/**
	 * The instance is built lazily on the first call. The constructor starts a thread and reads
	 * many BrowserEngine values, so BrowserEngine must be usable by then.
	 */
	public static ReadManager getInstance() {
		if (instance == null) {
			instance = new ReadManager();
		}
		return instance;
	}

	/**
	 * mark is an expiry time in hours and replyCount a cell position. They become rank and
	 * channelId only when the publish time is within mark hours of now. Example: mark 6 and an
	 * article published 2 hours ago gives rank 6 and channelId equal to the position. The hour
	 * product uses int arithmetic, so it holds for mark up to 596. Callers that pass mark 0 leave
	 * both fields unset unless the times are equal.
	 */
	private ReadArticleInfo toReadItem(BaseSummary basicSummary, int type,
			int mark, int replyCount, long cid, long sid, long beginTime,
			long endTime, String urlSum, int pageIndex, String pageTitle) {
		ReadArticleInfo instance = new ReadArticleInfo();
		instance.category = String.valueOf(cid);
		instance.timestamp = sid;
		instance.siteId = basicSummary.siteId;
		instance.articleId = basicSummary.id;
		instance.articleType = type;
		instance.title = basicSummary.title;
		instance.sourceName = basicSummary.sourceName;
		instance.imageCount = StringUtils.parseInt(basicSummary.picCount, 0);
		instance.linkUrl = basicSummary.url;
		instance.lastModified = ChannelInfo.parseTime(basicSummary.publishTime);
		instance.imageUrl = basicSummary.coverImage;
		instance.summary = basicSummary.description;

		// toupai data is only kept while the summary is younger than its expiry hours
		if (Math.abs(System.currentTimeMillis()
				- instance.lastModified) <= mark * 1000 * 60 * 60) {
			instance.rank = mark;
			instance.channelId = replyCount;
		}

		instance.startTime = beginTime;
		instance.endTime = endTime;
		instance.sourceUrl = urlSum;
		instance.displayStyle = basicSummary.displayStyle;

		if (basicSummary.picList != null) {
			instance.picList = basicSummary.picList;
		}

		if (basicSummary.tagList != null) {
			instance.tagList = basicSummary.tagList;
		}

		instance.flag = basicSummary.flag;
		instance.pageIndex = pageIndex;

		if (!TextUtils.isEmpty(pageTitle)) {
			instance.pageTitle = pageTitle;
		}

		instance.extra = basicSummary.extra;

		instance.extension = basicSummary.extension;

		instance.highlighted = basicSummary.highlighted ? 1 : 0;

		return instance;
	}

	/**
	 * Example: cid "abc" and sourceId 2 give "readSummaryPageabc_st_2", with "_sp" added when
	 * isDiffStat is true.
	 */
	public static String readPageKey(String cid, int sourceId,
			boolean isDiffStat) {
		return isDiffStat ? ("readSummaryPage" + cid + "_st_" + sourceId + "_sp")
				: ("readSummaryPage" + cid + "_st_" + sourceId);
	}

	public static String removeQueryParam(String urlSrc, String urlDest) {
		int len = urlSrc.indexOf(urlDest);

		String retStr = "";

		if (len != -1) {
			String retStr2 = "";
			String buffer = urlSrc.substring(len + 1);

			int pos = -1;
			pos = buffer.indexOf('&');

			if (pos != -1) {
				retStr2 = urlSrc.substring(len, len + pos + 1);
				retStr = urlSrc.replace(retStr2, "");
			} else {
				retStr2 = urlSrc.substring(len, urlSrc.length());
				retStr = urlSrc.replace(retStr2, "");
			}
		}

		return retStr;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. Each pinned summary keeps its
	 * server position as pageIndex and its title as pageTitle. Entries without a summary or base
	 * are skipped.
	 */
	private ArrayList<ReadArticleInfo> lockedSummaryItems(
			ArrayList<LockSummary> summaries, int sourceId, long beginTime,
			long endTime, String urlSum) {
		ArrayList<ReadArticleInfo> results = null;

		if (summaries == null || summaries.size() <= 0) {
			return results;
		}

		results = new ArrayList<ReadArticleInfo>();

		for (LockSummary summary : summaries) {
			if (summary == null || summary.summary == null) {
				continue;
			}

			long cid = summary.summary.cid;
			long sid = summary.summary.sid;
			final int cellId = summary.position;
			final String title = summary.title;

			if (summary.summary.base != null) {
				results.add(toReadItem(summary.summary.base, sourceId, 0, 0,
						cid, sid, beginTime, endTime, urlSum, cellId, title));
			}
		}

		return results;
	}

	/**
	 * Every item gets pageIndex -1 and no page title. Null input or entries without a base are
	 * handled as in lockedSummaryItems.
	 */
	private ArrayList<ReadArticleInfo> summaryItems(
			ArrayList<Summary> summaries, String cid, int sourceId,
			long beginTime, long endTime, String urlSum) {
		ArrayList<ReadArticleInfo> items = null;

		if (summaries == null || summaries.size() <= 0) {
			return items;
		}

		int cellId = -1;
		String pageTitle = null;

		items = new ArrayList<ReadArticleInfo>();

		for (Summary summary : summaries) {
			if (summary == null || summary.base == null) {
				continue;
			}

			long channel = summary.cid;
			long timestamp = summary.sid;

			items.add(toReadItem(summary.base, sourceId, 0, 0, channel,
					timestamp, beginTime, endTime, urlSum, cellId, pageTitle));
		}

		return items;
	}

	/**
	 * Summary i takes cellIds[i] as its position, and summaries past the end of cellIds get -1.
	 * Ids larger than the item count are removed from the caller's cellIds list in place. Example:
	 * 4 unexpired items with cellIds [2,3] leave rows [1,4], and items 2 and 3 are given positions
	 * 1 and 4. Filling happens only when fixed plus free positions add up to the item count.
	 */
	private ArrayList<ReadArticleInfo> groupedSummaryItems(
			ArrayList<Summary> summaries, ArrayList<Integer> cellIds,
			int expiredHours, String cid, int sourceId, long beginTime,
			long endTime, String urlSum) {
		ArrayList<ReadArticleInfo> items = null;

		if (summaries == null || summaries.size() <= 0 || cellIds == null
				|| cellIds.size() <= 0 || TextUtils.isEmpty(cid)) {
			return items;
		}

		items = new ArrayList<ReadArticleInfo>();

		final int size = cellIds.size();

		int cellId = -1;
		String pageTitle = null;

		for (int i = 0; i < summaries.size(); i++) {
			Summary summary = summaries.get(i);

			cellId = -1;

			if (i < size) {
				cellId = cellIds.get(i);
			}

			if (summary == null || summary.base == null) {
				continue;
			}

			long lowStamp = summary.cid;
			long highStamp = summary.sid;

			items.add(toReadItem(summary.base, sourceId, expiredHours, cellId,
					lowStamp, highStamp, beginTime, endTime, urlSum, -1,
					pageTitle));
		}

		final int itemSize = items.size();

		// When there are fewer items than fixed positions, the items are returned without filling
		// in free positions.
		if (items == null || itemSize < cellIds.size()) {
			return items;
		}

		// positions 1..itemSize not taken by a fixed cell id are handed to the remaining items
		ArrayList<Integer> rows = new ArrayList<Integer>();

		for (int i = 0; i < itemSize; i++) {
			rows.add(i + 1);
		}

		for (int i = cellIds.size() - 1; i >= 0; i--) {
			Integer idx = cellIds.get(i);

			if (idx != null && idx > itemSize) {
				cellIds.remove(idx);
			} else {
				if (rows.contains(idx)) {
					rows.remove(idx);
				}
			}
		}

		final int beforeSize = cellIds.size();

		final int afterSize = rows.size();

		if (afterSize + beforeSize == itemSize) {
			for (int i = beforeSize; i < items.size(); i++) {
				ReadArticleInfo itemTmp = items.get(i);

				if (itemTmp.channelId == -1) {
					itemTmp.channelId = rows.get(i - beforeSize);
				}
			}
		}

		return items;
	}

	/**
	 * In-flight ids are released before listeners run. A listener that requests the same ids again
	 * can therefore claim them.
	 */
	private void notifyNewsLoaded(int typeFirst, boolean success,
			ArrayList<Long> fnIds, PictureLoadOptions priority,
			ArrayList<RelatedItem> relatedItems) {
		releaseInFlight(fnIds);

		if (newsListeners != null && newsListeners.size() > 0) {
			for (PageLoadListener listener : newsListeners) {
				if (listener != null) {
					listener.onListLoaded(typeFirst, success, fnIds, priority,
							relatedItems, priority.priority);
				}
			}
		}
	}

	/**
	 * The ReadRange fields carry durations here: startTime holds the request time and endTime the
	 * time from data to display.
	 */
	public static void reportLoadTime(ReadRange range) {
		HashMap<String, String> extensionMap = new HashMap<String, String>();

		extensionMap.put("REQUEST_CONSUMING_TIME", "" + range.startTime);

		extensionMap.put("GET_DATA_END_TO_DISPLAY_TIME",
				"" + range.endTime);

		StatManager3.getInstance().reportBeacon("READ_LOAD_TIME", extensionMap);
	}

	/**
	 * The channel falls back to the URL when cid is empty. The common PV gets url as the outer
	 * channel and cid as the inner one.
	 */
	public static void reportPageView(ReadInstance instance, String url,
			String cid) {
		String actualCid = TextUtils.isEmpty(cid) ? url : cid;

		StatInfo statInfo = new StatInfo();
		statInfo.key = instance.key;
		statInfo.type = 111;
		statInfo.count = 1;
		ReadPvStatInfo info = new ReadPvStatInfo();
		info.type = 0;
		info.appKey = instance.key;
		info.channel = actualCid;
		info.pageKey = instance.key;
		statInfo.readPvInfo = info;

		StatManager3.getInstance().reportStatInfoThird(statInfo);

		reportCommonPv(url, cid, "site", "VIS", instance.key, false);

		StatManager3.getInstance().reportPage("qb://ext/read/portal_iswebpv_0");
	}

	/**
	 * The inner stat channel wins over the outer one when it is present. The reported page name
	 * depends on whether the view came from the web.
	 */
	public static void reportContentView(ReadInstance instance, String url,
			boolean isWebPv) {
		StatInfo statInfo = new StatInfo();
		statInfo.key = instance.key;
		statInfo.type = 113;
		statInfo.count = 1;
		ReadPvStatInfo info = new ReadPvStatInfo();
		info.type = 0;
		info.appKey = instance.key;
		info.channel = TextUtils.isEmpty(instance.innerStatChannel) ? instance.outerStatChannel
				: instance.innerStatChannel;
		info.pageKey = instance.key;
		info.articleId = StringUtils.parseInt(url, 0);
		info.readCount = "" + instance.adapter.getReadCount(url);
		info.title = "" + instance.adapter.extractTitle(url);
		statInfo.readPvInfo = info;

		StatManager3.getInstance().reportStatInfoThird(statInfo);

		reportCommonPv(instance.outerStatChannel, instance.innerStatChannel,
				"content", "READ", url, isWebPv);

		if (isWebPv) {
			StatManager3.getInstance().reportPage(
					"qb://ext/read/portal_iswebpv_1");
		} else {
			StatManager3.getInstance().reportPage(
					"qb://ext/read/portal_iswebpv_0");
		}
	}

	/**
	 * Sends nothing while this key already has a request outstanding. Otherwise it sends a type-57
	 * request keyed by mark. refresh makes sid and eid act as indexes, and isAuthor selects the
	 * lightappread server.
	 */
	private void loadSummaryIfNeeded(String cid, long eid, int typeFirst,
			int mark, boolean refresh, boolean isAuthor) {
		if (!isSummaryKeyPending(mark)) {
			requestSummaryFull(0, cid, eid, typeFirst, 0L, 0, 0, 57,
					null, mark, 0, refresh, false, isAuthor, false);
		}
	}

	/**
	 * Builds the WUP request and binds the options. In the options, priority holds the caller id,
	 * needsReload the refresh flag, payload the id list, and extraHeader gets isAuthor only when
	 * refresh is set. The type byte later chooses the case in the worker handler and in
	 * onWUPTaskFail. All codes used here, 56 to 69, fit in a byte.
	 */
	private void sendWupRequest(String serverName, String cid, int typeFirst,
			Object typeSecond, ArrayList<Long> typeThird,
			PictureLoadOptions eid, int isQbUrl, boolean refresh, String isAuthor) {
		if (eid == null) {
			eid = new PictureLoadOptions();
		}

		eid.priority = isQbUrl;

		eid.needsReload = refresh;

		if (refresh) {
			eid.extraHeader = isAuthor;
		}

		eid.payload = typeThird;

		WUPRequest request = new WUPRequest(serverName, cid, this);

		request.setBindObject(eid);

		request.putRequestParam("req", typeSecond);

		request.setType((byte) typeFirst);

		WupSender.send(request);
	}

	/**
	 * The six arguments go in order into the outer channel, inner channel, page type, action and
	 * content key, plus the web-view flag.
	 */
	public static void reportCommonPv(String cid, String url, String isDiffUrl,
			String pageType, String cidMap, boolean webPv) {
		CommContentPV pv = new CommContentPV();
		pv.module = "read";
		pv.outerChannel = cid;
		pv.innerChannel = url;
		pv.pageType = isDiffUrl;
		pv.action = pageType;
		pv.contentKey = cidMap;
		pv.webPv = webPv;

		StatManager3.getInstance().reportContentPv(pv);
	}

	public static boolean isSyncEnabled(int isDiffUrl) {
		return BrowserEngine.getInstance().getTabsController().isSyncEnabled();
	}

	/**
	 * A row counts as expired once it is at least iToupaiExpiredTime hours away from its
	 * SPublicTime, in either direction. An expiry of 0 hours always counts as expired.
	 */
	private boolean isExpired(Cursor cursor) {
		String itemTime = cursor.getString(cursor
				.getColumnIndex("SPublicTime"));
		long expireStamp = ChannelInfo.parseTime(itemTime);
		int expireDelta = cursor
				.getInt(cursor
						.getColumnIndex("iToupaiExpiredTime"));

		return (Math.abs(System.currentTimeMillis() - expireStamp) >= (expireDelta * 1000 * 60 * 60));
	}

	/**
	 * SID is read with getInt and widened to long. An expired row is removed from the cache and
	 * not collected. A live row is collected, and marked as toupai when flag is set. Returns true
	 * only when the row was removed.
	 */
	private boolean processCursorRow(Cursor cursor, ArrayList<Long> fnIds,
			boolean flag) {
		boolean expired;

		final long eidTimestamp = cursor.getInt(cursor
				.getColumnIndex("SID"));

		if (isExpired(cursor)) {
			cache.removeSummary(Long.valueOf(eidTimestamp));

			expired = true;
		} else {
			if (flag) {
				cache.markToupaiSummary(Long.valueOf(eidTimestamp));
			}

			fnIds.add(Long.valueOf(eidTimestamp));

			expired = false;
		}

		return expired;
	}

	public static boolean isSpecialType(PictureRequest typeFirst) {
		return typeFirst.appId == 2;
	}

	/**
	 * When typeThird is false, it walks forward typeSecond ids from sid and needs each one in the
	 * cache. A miss at the first step sets the result to false, but the walk continues. A miss
	 * later returns false at once. When typeThird is true, it returns true if more than one
	 * summary lies between sid and its stored time, or if any lie after the next summary time.
	 */
	private boolean hasCachedNeighbors(String cid, long sid, int typeSecond,
			boolean typeThird) {
		boolean eid = true;

		if (!typeThird) {
			Long bottomEid = cache.getNextId(sid);

			if (!cache.hasSummary(bottomEid)) {
				eid = false;
			}

			int index = 0;

			while (index < typeSecond - 1) {
				bottomEid = cache.getNextId(bottomEid);

				if (!cache.hasSummary(bottomEid)) {
					return false;
				}

				index++;
			}
		} else {
			Long topEid = getNextSummaryTime(sid, cid);

			Long bottomEid = cache.getSummaryTime(sid, cid);

			int extractEid = cache.countBetween(cid, bottomEid.longValue(), sid);

			if (extractEid > 1) {
				return true;
			}

			int topCount = cache.countAfter(cid, topEid.longValue());

			if ((extractEid + topCount) > 0) {
				return true;
			} else {
				return false;
			}
		}

		return eid;
	}

	/**
	 * Returns {width, height} for a two-column grid cell. Example: a 1080 px screen, a 20 px grid
	 * margin and 10 px spacing give (1080-40)/2-20 = 500 wide. On large screens, as judged by
	 * ReadUrlHelper, both values are halved.
	 */
	public static int[] calcImageSize(long firstPictureWidth,
			long firstPictureHeight) {
		int[] width = { 0, 0 };

		width[0] = (BrowserEngine.getInstance().getWidth2() - (2 * ReadSummaryView.gridMargin))
				/ 2;

		width[0] -= 2 * ReadPicListAdapter.itemSpacing;

		width[1] = ReadUrlHelper.calcImageHeight(firstPictureWidth,
				firstPictureHeight, width[0]);

		if (ReadUrlHelper.isLargeScreen()) {
			width[0] /= 2;
			width[1] /= 2;
		}

		return width;
	}

	/**
	 * Counts of 10000 or more are shown as 9999+. The text always starts with four spaces and ends
	 * with the a2i resource string. Example: 123 gives four spaces, then 123, then the suffix.
	 */
	public static String formatCount(int replyCount) {
		String result = "";

		if (replyCount >= 10000) {
			result += "    9999+";

			result += ResourceHelper.getStringById(R.string.a2i);
		} else {
			result += "    " + replyCount;

			result += ResourceHelper.getStringById(R.string.a2i);
		}

		return result;
	}

	/**
	 * Board i gets a made-up sid of beginTime-i and an eid one lower, so boards sort in reply
	 * order. Position codes: for type 1, the first item gets 0 and the rest get 1. For type 0, the
	 * first gets 2, the last 4 and the middle ones 3; a board with one item gets 2. Any other type
	 * gets 3.
	 */
	private ArrayList<ReadArticleInfo> boardItems(
			ArrayList<BoardSummaryRsp> boardSummaries, int sourceId,
			long beginTime, long endTime, String urlSum) {
		int itemPosition = -1;
		ArrayList<ReadArticleInfo> result = null;

		if (boardSummaries == null || boardSummaries.size() <= 0) {
			return null;
		}

		result = new ArrayList<ReadArticleInfo>();

		for (int i = 0; i < boardSummaries.size(); i++) {
			BoardSummaryRsp mainSummary = boardSummaries.get(i);

			long sid = beginTime - i;

			long eid = sid - 1;

			if (mainSummary == null || mainSummary.summaries == null) {
				continue;
			}

			markSummaryRead(sid, urlSum);

			String blockId = mainSummary.boardId;
			String blockChannel = mainSummary.boardTitle;
			int layoutId = mainSummary.boardLayout;
			int styleId = mainSummary.boardStyle;

			final int count = mainSummary.summaries.size();

			for (int j = 0; j < count; j++) {
				BoardSummary boardSummary = mainSummary.summaries.get(j);

				final long cid = boardSummary.summary.cid;
				final long subSid = boardSummary.summary.sid;

				int pos = boardSummary.positionType;

				if (pos == 1) {
					itemPosition = j == 0 ? 0 : 1;
				} else if (pos == 0) {
					if (j == 0) {
						itemPosition = 2;
					} else if (j == count - 1) {
						itemPosition = 4;
					} else {
						itemPosition = 3;
					}
				} else {
					itemPosition = 3;
				}

				final String title = "";

				if (boardSummary.summary.base != null) {
					ReadArticleInfo instance = toReadItem(
							boardSummary.summary.base, sourceId, 0, 0, cid,
							subSid, sid, eid, urlSum, 0, title);

					instance.itemPosition = itemPosition;

					instance.boardId = blockId;

					instance.boardStyle = styleId;

					instance.boardTitle = blockChannel;

					instance.boardLayout = layoutId;

					result.add(instance);
				}
			}
		}

		return result;
	}

	/**
	 * Later entries with the same id overwrite earlier ones.
	 */
	public static HashMap<Long, Integer> commentCountMap(
			ArrayList<CommentSum> counts) {
		HashMap<Long, Integer> result = new HashMap<Long, Integer>();

		for (CommentSum item : counts) {
			result.put(item.id, item.count);
		}

		return result;
	}

	private void markSummaryRead(long cid, String isDiffStat) {
		cache.markSummaryRead(Long.valueOf(cid), isDiffStat);
	}

	private boolean isSummaryKeyPending(int key) {
		synchronized (requestingSummaryIds) {
			return requestingSummaryIds.contains(key);
		}
	}

	/**
	 * The check and the add happen under one lock, so two callers with the same key cannot both go
	 * on to send.
	 */
	private boolean claimSummaryKey(int key) {
		synchronized (requestingSummaryIds) {
			if (requestingSummaryIds.contains(key)) {
				return false;
			}
			requestingSummaryIds.add(key);
			return true;
		}
	}

	/**
	 * Called on every ending of a summary request (reply, empty result, failure), so the key
	 * becomes free again.
	 */
	private void releaseSummaryKey(int key) {
		synchronized (requestingSummaryIds) {
			requestingSummaryIds.remove(Integer.valueOf(key));
		}
	}

	private void releaseInFlight(ArrayList<Long> fnIds) {
		synchronized (inFlightIds) {
			for (Long id : fnIds) {
				if (inFlightIds.contains(id)) {
					inFlightIds.remove(id);
				}
			}
		}
	}

	/**
	 * All content and picture writes run in one transaction. If anything throws, the exception is
	 * swallowed and endTransaction runs without the success mark, which rolls the SQLite
	 * transaction back. Only contents with a positive id are written.
	 */
	private void saveBoardSummaries(ArrayList<BoardSummaryRsp> summaries) {
		if (summaries == null || summaries.size() <= 0) {
			return;
		}

		MainDatabase helper = null;
		SQLiteDatabase db = null;

		try {
			helper = MainDatabase.getInstance();

			db = helper.getSQLiteDatabase();

			db.beginTransaction();

			for (BoardSummaryRsp msum : summaries) {
				if (msum == null || msum.summaries == null) {
					continue;
				}

				for (BoardSummary bsum : msum.summaries) {
					if (bsum.content != null && bsum.content != null
							&& bsum.content.baseContent != null
							&& bsum.content.baseContent.id > 0L) {
						cache.saveContent(bsum.content.baseContent, false, true);

						if (bsum.content.pictures != null) {
							cache.savePictures(bsum.content.baseContent.id,
									bsum.content.pictures, false);
						}
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns only the ids not already in flight and marks them in flight under the same lock.
	 * Example: in flight {5}, input [4,5,6] returns [4,6], and {4,5,6} are now in flight. An empty
	 * result makes requestNewsContent return without sending.
	 */
	private ArrayList<Long> claimNewIds(ArrayList<Long> eids) {
		ArrayList<Long> claims = new ArrayList<Long>();

		synchronized (inFlightIds) {
			for (Long id : eids) {
				if (!inFlightIds.contains(id)) {
					claims.add(id);
				}
			}

			for (Long id : claims) {
				inFlightIds.add(id);
			}

			return claims;
		}
	}

	/**
	 * Same claim as claimNewIds, keyed by summaryId. An empty result makes requestNewsContentByCid
	 * return without sending.
	 */
	private ArrayList<CidSummaryId> claimNewCids(ArrayList<CidSummaryId> typeFirst) {
		ArrayList<CidSummaryId> ids = new ArrayList<CidSummaryId>();

		synchronized (inFlightIds) {
			for (CidSummaryId e : typeFirst) {
				if (!inFlightIds.contains(e.summaryId)) {
					ids.add(e);
				}
			}

			for (CidSummaryId e : ids) {
				inFlightIds.add(Long.valueOf(e.summaryId));
			}

			return ids;
		}
	}

	/**
	 * Compares the raw content height in pixels with 1000.
	 */
	public static boolean isLargeScreen() {
		return BrowserEngine.getInstance().getContentHeight() > 1000;
	}

	public static String extractTypeParam(String url) {
		String result = "";

		if (!TextUtils.isEmpty(url)) {
			String type = "";
			int typeStart = -1;
			int typeEnd = -1;

			if (url.indexOf("&type=") != -1) {
				typeStart = url.indexOf("&type=");
			}

			if (typeStart != -1) {
				typeStart += 6;

				type = url.substring(typeStart);

				if (!TextUtils.isEmpty(type)) {
					typeEnd = type.indexOf("&");

					if (typeEnd != -1) {
						type = type.substring(0, typeEnd);
					}
				} else {
					type = "";
				}
			}

			result = type.trim().trim();
		}

		return result;
	}

	/**
	 * Both parameters must be present, because removeQueryParam returns "" when its key is
	 * missing. If either is absent, the result is empty.
	 */
	public static String extractTitle(String url) {
		return removeQueryParam(removeQueryParam(url, "&mtttitle="),
				"&mttappid=");
	}

	public static int parseWeiboFlag(String qb) {
		String weiboFlag = UrlUtils.getDataFromQbUrl(qb, "isweibo");

		return (!TextUtils.isEmpty(weiboFlag) && weiboFlag
				.equalsIgnoreCase("1")) ? 1 : 0;
	}

	/**
	 * True only when the URL's cid equals a fixed source name, ignoring case.
	 */
	public static boolean isTencentWeibo(String url) {
		return (weiboSourceCode(ReadUrlHelper.getCidFromUrl(url)) == 1);
	}

	public static int weiboSourceCode(String source) {
		return ((source != null) && "tencentweibo".equalsIgnoreCase(source)) ? 1
				: 0;
	}

	/**
	 * extractTypeParam must find a numeric value, because Integer.parseInt throws on "" or on
	 * text. Type 3 maps to 1, and every other number maps to 0.
	 */
	public static int weiboTypeCode(String type) {
		int typeValue = Integer.parseInt(extractTypeParam(type));

		if (typeValue == 2) {
			return 0;
		} else if (typeValue == 3) {
			return 1;
		}

		return 0;
	}

	/**
	 * Chooses one of two fixed portal URLs by weiboTypeCode, so it has the same parse requirement.
	 */
	public static String weiboPortalUrl(String type) {
		return (weiboTypeCode(type) == 0) ? "qb://ext/read?cid=10614&type=0&mtttitle=%e5%be%ae%e5%8d%9a%e7%83%ad%e7%82%b9&mttappid=9506&isweibo=1"
				: "qb://ext/read?cid=10622&type=1&mtttitle=%e5%be%ae%e5%8d%9a%e7%83%ad%e7%82%b9&mttappid=9504&isweibo=1";
	}

	/**
	 * True unless the type parameter equals "1", ignoring case. A missing type counts as normal.
	 */
	public static boolean isNormalType(String qb) {
		String typeValue = UrlUtils.getDataFromQbUrl(qb, "type");

		return TextUtils.isEmpty(typeValue)
				|| !typeValue.equalsIgnoreCase("1");
	}

	/**
	 * qb must not be null.
	 */
	public static boolean isPortalUrl(String qb) {
		return qb.startsWith("qb://ext/read/portal");
	}

	/**
	 * Twice the xu dimension, in pixels. The request builders divide it by the density.
	 */
	private int portalPadding() {
		return BrowserEngine.getInstance().getContext().getResources()
				.getDimensionPixelSize(R.dimen.xu) * 2;
	}

	public boolean isCached(String cid) {
		return cache.isCached(cid);
	}

	public PictureRequest getCachedRecord(String url) {
		return cache.getRecord(url);
	}

	/**
	 * Goes through UiHandler, so the callbacks run on the main looper and pendingCount is lowered
	 * there.
	 */
	public void notifyUrlLoaded(String url) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = url;

		uiHandler.sendMessage(msg);
	}

	/**
	 * True unless the stored read count is exactly 1.
	 */
	public boolean isNotWeiboType(String cid) {
		int readCount = getInstance().getReadCount(cid);

		return (readCount != 1);
	}

	public long getSummaryTime(long sid, String cid) {
		return cache.getSummaryTime(Long.valueOf(sid), cid);
	}

	public CidSummaryId getCidSummary(long cid) {
		return cache.getCidSummary(cid);
	}

	public Cursor queryRows(String cid, String cidMap, boolean beforeSid) {
		return cache.queryRows(cid, cidMap, beforeSid);
	}

	/**
	 * content.pictures must be non-null, because extractPicUrls iterates it.
	 */
	public RelatedItem convertContent(BaseContent content, boolean isDiffStat) {
		RelatedItem item = new RelatedItem();

		item.id = content.id;
		item.title = content.title;
		item.source = content.source;
		item.pictureUrls = extractPicUrls(content.pictures);

		return item;
	}

	/** The cover picture of the summary, or null when it is not stored. */
	public String getImageUrl(String sid, boolean isDiffStat) {
		ReadArticleInfo info = cache.getReadRecord(sid);
		return info == null ? null : info.imageUrl;
	}

	/** The summaries pinned on the page key, each with its place in channelId. */
	public ArrayList<ReadArticleInfo> getPinnedItems(String key) {
		return cache.getLockedItems(key);
	}

	public ReadItemData getNewsStatus(Long fnId) {
		return cache.getNewsStatus(fnId);
	}

	public Long getSummaryId(String cid, boolean isDiffStat) {
		return cache.getSummaryId(cid, isDiffStat);
	}

	public String getSummaryUrl(Long fnId, boolean isDiffStat) {
		return cache.getSummaryUrl(fnId, isDiffStat);
	}

	public ArrayList<Long> getIdsForUrl(String cid, Long fnId) {
		return cache.getIdsForUrl(cid, fnId);
	}

	/**
	 * useEid asks for a single cid. Otherwise cid is wrapped in a one-element array for the query
	 * over several URLs.
	 */
	public ArrayList<Long> getNextIds(String cid, Long topFnId, int bottomFnId,
			boolean useEid) {
		String[] urls = { cid };

		if (useEid) {
			return cache.getNextIds(cid, topFnId, bottomFnId);
		}

		return cache.getNextIdsForUrls(urls, topFnId, bottomFnId);
	}

	public ArrayList<String> extractPicUrls(ArrayList<CoolReadPic> picReadlist) {
		ArrayList<String> picUrls = new ArrayList<String>();

		for (CoolReadPic pic : picReadlist) {
			picUrls.add(pic.url);
		}

		return picUrls;
	}

	/**
	 * Entries that are null or have no base content are skipped, so the result can be shorter than
	 * the input.
	 */
	public ArrayList<RelatedItem> convertContents(
			ArrayList<Content> contentList, boolean isDiffStat) {
		ArrayList<RelatedItem> itemList = new ArrayList<RelatedItem>();

		for (Content contentObj : contentList) {
			if ((contentObj == null) || (contentObj.baseContent == null)) {
				continue;
			}

			itemList.add(convertContent(contentObj.baseContent, isDiffStat));
		}

		return itemList;
	}

	/**
	 * These notifiers run on whichever thread calls them: the worker thread for replies and the
	 * WUP failure thread for failures. Only the picture-status notifier is reached through
	 * UiHandler.
	 */
	public void notifyPicListeners(int typeFirst, int typeSecond) {
		if (picListeners != null && picListeners.size() > 0) {
			for (StatusListener picListener : picListeners) {
				if (picListener != null) {
					picListener.onStatusChanged(typeFirst, typeSecond);
				}
			}
		}
	}

	public void notifyLoadListeners(int typeFirst, int typeSecond,
			PictureLoadOptions typeThird) {
		if (loadListeners != null && loadListeners.size() > 0) {
			for (PictureResultCallback loadListener : loadListeners) {
				if (loadListener != null) {
					loadListener.onResult(typeFirst, typeSecond,
							typeThird.priority, typeThird);
				}
			}
		}
	}

	public void notifyCommentListeners(int typeFirst, int isQbUrl,
			PictureLoadOptions cid, ArrayList<CommentSum> commentCount) {
		if (commentListeners != null && commentListeners.size() > 0) {
			for (CommentSource commentListener : commentListeners) {
				if (commentListener != null) {
					commentListener.onCommentsReady(typeFirst, isQbUrl,
							cid.priority, commentCount);
				}
			}
		}
	}

	public void notifySummaryListeners(int typeFirst, int isQbUrl,
			ReadFlags sid, PictureLoadOptions cid,
			List<ReadArticleInfo> readItemList) {
		if (summaryListeners != null && summaryListeners.size() > 0) {
			for (PageLoadListener summaryListener : summaryListeners) {
				if (summaryListener != null) {
					summaryListener.onItemsChanged(typeFirst, isQbUrl, sid, cid,
							readItemList, cid.priority);
				}
			}
		}
	}

	/**
	 * Sends a type-59 request whose caller id is typeFirst. onPortalResult or onWUPTaskFail
	 * reports it to the load listeners.
	 */
	public void requestPortal(int typeFirst, PictureLoadOptions typeSecond) {
		sendWupRequest("coolRead", "getPortal",
				59, buildPortalRequest(), null,
				typeSecond, typeFirst, false, "");
	}

	public void updateReadState(int type, String url) {
		cache.updateReadState(type, url, -1);
	}

	/**
	 * Sends a type-64 request. The count comes back to the main looper as message 3, together with
	 * the caller id given as priority.
	 */
	public void requestNewerCount(int log, String sourceId, long timestamp,
			int priority) {
		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		GetNumberOfNewerArticlesReq req = new GetNumberOfNewerArticlesReq();

		req.userBase = BrowserEngine.getInstance().getUserBase();

		req.platform = 3;

		req.cid = sourceId;

		req.lastTime = timestamp;

		sendWupRequest("coolRead", "getNumberOfNewerArticles",
				64, req, null, new PictureLoadOptions(),
				priority, false, "");
	}

	/**
	 * The refresh time for sourceId is stored first, even when the key is taken and nothing is
	 * sent. isAuthor is the key. timestamp and mark become sid and eid, log becomes the type,
	 * byIndex sends them as indexes, and deleteAll selects the lightappread server. The send time
	 * is recorded when cacheMode is null or enabled.
	 */
	public void requestSummaryFull(int source, String sourceId, long timestamp,
			int log, long mark, int something, int priority, int cid,
			PictureLoadOptions cacheMode, int isAuthor, int isQbUrl,
			boolean byIndex, boolean save, boolean deleteAll, boolean shouldClear) {
		BrowserEngine.getInstance().getSettings()
				.setRefreshTime(sourceId, System.currentTimeMillis());

		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		if (claimSummaryKey(isAuthor)) {

			GetSummaryReq getSummaryRequest = buildSummaryRequest(1, source,
					sourceId, timestamp, log, mark, byIndex, save, shouldClear);

			if (deleteAll) {
				sendWupRequest("lightappread", "getSummary",
						cid, getSummaryRequest, null, cacheMode,
						isAuthor, byIndex, sourceId);
			} else {
				sendWupRequest("coolRead", "getSummary",
						cid, getSummaryRequest, null,
						cacheMode, isAuthor, byIndex, sourceId);
			}

			if ((cacheMode == null) || cacheMode.enabled) {
				requestTimes.put("" + isAuthor, System.currentTimeMillis());
			}
		}

	}

	/**
	 * Sends a type-56 request keyed by isAuthor. isQbUrl switches to index mode and lightApp
	 * selects the server.
	 */
	public void requestSummary(int cid, String typeFirst, long typeSecond,
			int log, long mark, int loadCount, int source,
			int isAuthor, boolean isQbUrl, boolean lightApp) {
		requestSummaryFull(cid, typeFirst, typeSecond, log, mark, loadCount,
				source, 56, null, isAuthor, 0, isQbUrl, false, lightApp, false);
	}

	/**
	 * When useCache is true, it sends a type-56 request keyed by source. When it is false, nothing
	 * is sent, and summary listeners are told at once that the load completed with status -1 and
	 * no items.
	 */
	public void requestList(int typeFirst, String log,
			long mark, int cid, long flags, boolean useCache,
			int source, boolean isDiffStat, boolean refresh) {
		if (useCache) {
			requestSummary(typeFirst, log, mark, cid, flags, 0,
					0, source, isDiffStat, refresh);
		} else {
			PictureLoadOptions cacheMode = new PictureLoadOptions();

			cacheMode.priority = source;

			ReadFlags sumFlag = new ReadFlags();
			sumFlag.completed = true;
			sumFlag.partial = false;
			notifySummaryListeners(56, -1, sumFlag, cacheMode,
					null);
		}
	}

	/**
	 * Writes the show-comment setting only when it changed, and does nothing without settings.
	 */
	public void saveSummaryConfig(GetSummaryRsp summaryConfig) {
		final PublicSettings settings = BrowserEngine.getInstance()
				.getSettings();

		if (settings == null) {
			return;
		}

		if (summaryConfig.showComment != settings.getReadShowComment()) {
			settings.setReadShowComment(summaryConfig.showComment);
		}
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		// A connectivity change refreshes the load count and the image quality for the new
		// network.
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			resetNetworkState();
		}
	}

	/**
	 * Runs on the worker thread. Success needs return code 0 and a non-empty content list. silent
	 * turns the contents into related items for listeners, and cacheable stores them. Listeners
	 * are told in every case, which releases the in-flight ids, and the pending loadUrl task is
	 * finished.
	 */
	public void onNewsContentResult(WUPRequest cid, WUPResponseBase listener) {
		if (cid != null) {
			boolean success = false;

			PictureLoadOptions priority = (PictureLoadOptions) cid
					.getBindObject();

			ArrayList<RelatedItem> relatedItems = null;

			if (listener == null) {
				removePendingTask(priority.priority, 1);

				notifyNewsLoaded(60, success,
						(ArrayList<Long>) priority.payload, priority, relatedItems);
			} else {
				Integer retCode = listener.getReturnCode();

				if (retCode != null && retCode.intValue() == 0) {

					GetNewsContentRsp newsContentRsp = (GetNewsContentRsp) listener
							.get("rsp");

					if (newsContentRsp != null) {

						final ArrayList<Content> contentList = newsContentRsp.contents;

						if (contentList != null && contentList.size() > 0) {

							if (priority.silent) {
								relatedItems = convertContents(contentList, priority.enabled);
							}

							if (priority.cacheable) {
								cache.saveContents(contentList, priority.enabled);
							}

							success = true;
						}
					}
				}

				notifyNewsLoaded(60, success,
						(ArrayList<Long>) priority.payload, priority, relatedItems);

				removePendingTask(priority.priority, 1);
			}
		}
	}

	public void onSummaryResult(WUPRequest priority, WUPResponseBase response,
			boolean eid) {
		if (priority != null) {
			int isQbUrl = -2;

			PictureLoadOptions cid = (PictureLoadOptions) priority
					.getBindObject();

			// Elapsed time is measured only for enabled options. Example: a request sent 350 ms
			// earlier stores 350 as startTime under the caller id.
			if (cid.enabled) {
				Long timestamp = requestTimes.get("" + cid.priority);

				if (timestamp != null) {
					requestTimes.remove("" + cid.priority);

					long consumingTime = System.currentTimeMillis()
							- timestamp;

					ReadRange range = new ReadRange();

					range.startTime = consumingTime;

					loadStats.put("" + cid.priority, range);

					loadTimes.put("" + cid.priority,
							System.currentTimeMillis());
				}
			}

			final boolean refresh = cid.needsReload;

			ArrayList<ReadArticleInfo> boardItemList = null;

			boolean hasComments = false;

			// With no reply, the key is freed and listeners get status -2 with no items.
			if (response == null) {
				// releaseSummaryKey removes the key by value, not by index, under the list's lock.
				releaseSummaryKey(cid.priority);

				ReadFlags sumFlag = new ReadFlags();
				sumFlag.completed = true;
				sumFlag.partial = false;

				notifySummaryListeners(priority.getType(), -2, sumFlag,
						cid, null);
			} else {
				Integer retCode = response.getReturnCode();

				boolean success = false;

				if (retCode != null && retCode.intValue() == 0) {

					GetSummaryRsp summaryRsp = (GetSummaryRsp) response.get("rsp");

					if (summaryRsp != null) {

						saveSummaryConfig(summaryRsp);

						ArrayList<Summary> summaryItems = new ArrayList<Summary>();

						ArrayList<Long> cids = new ArrayList<Long>();

						ArrayList<ToupaiSite> toupaiSites = summaryRsp.toupaiSites;

						ArrayList<LockSummary> lockedSummaries = summaryRsp.lockSummaries;

						ArrayList<BoardSummaryRsp> boardSummaries = summaryRsp.boardSummaries;

						final long beginTime = summaryRsp.beginTime;

						final long endTime = summaryRsp.endTime;

						// sendWupRequest puts the request's sourceId here only for index-mode
						// requests. Otherwise it is whatever extraHeader the options already held.
						final String urlSum = cid.extraHeader;

						// Pinned summaries give status 0 if they were saved. Without them, status
						// is 0 when items are already stored for urlSum, and any old pinned items
						// are cleared.
						if (lockedSummaries != null
								&& lockedSummaries.size() > 0) {

							boardItemList = lockedSummaryItems(
									lockedSummaries, summaryRsp.sourceType,
									beginTime, endTime, urlSum);

							if (cache.saveLockedItems(boardItemList, !cid.enabled,
									urlSum)) {
								isQbUrl = 0;
							} else {
								isQbUrl = -2;
							}
						} else {
							ArrayList<ReadArticleInfo> cachedItems = getReadItems(urlSum);

							if (cachedItems != null
									&& cachedItems.size() > 0) {
								isQbUrl = 0;
							}

							cache.clearLockedItems(urlSum);
						}

						// Board summaries replace the item list, store their contents and items,
						// and set status 0.
						if (boardSummaries != null
								&& boardSummaries.size() > 0) {

							boardItemList = boardItems(boardSummaries,
									summaryRsp.sourceType, beginTime, endTime,
									urlSum);

							saveBoardSummaries(boardSummaries);

							cache.saveItems(boardItemList, !cid.enabled, true);

							isQbUrl = 0;
						}

						ArrayList<Summary> readItemList = new ArrayList<Summary>();

						ArrayList<Integer> pageIndices = new ArrayList<Integer>();

						// Sites with positions feed the grouped list and its positions. The expiry
						// hours come from the last such site. Sites without positions feed the
						// plain list. Site contents are stored when cacheable.
						if (toupaiSites != null && toupaiSites.size() > 0) {
							final int count = toupaiSites.size();

							int sourceCode = 0;

							for (int i = 0; i < count; i++) {

								final ArrayList<Summary> siteSummaries = toupaiSites.get(i).summaries;

								final ArrayList<Integer> positions = toupaiSites
										.get(i).positions;

								if (positions != null && positions.size() > 0) {
									pageIndices.addAll(positions);

									readItemList.addAll(siteSummaries);

									sourceCode = toupaiSites.get(i).expiredHours;

								} else {
									summaryItems.addAll(siteSummaries);
								}

								ArrayList<Content> contentList = toupaiSites
										.get(i).contents;

								if (contentList != null
										&& contentList.size() > 0
										&& cid.cacheable) {
									cache.saveContents(contentList, cid.enabled);
								}
							}

							// The site id of the first plain summary, or else of the first
							// positioned one, chooses which stored rows to check. With neither
							// list filled, the key is freed and the load ends here.
							String nextSummaryDesc = "";

							if (summaryItems != null
									&& summaryItems.size() > 0) {
								nextSummaryDesc = summaryItems.get(0).base.siteId;
							} else if (readItemList != null
									&& readItemList.size() > 0) {
								nextSummaryDesc = readItemList.get(0).base.siteId;
							} else {
								releaseSummaryKey(cid.priority);

								ReadFlags sumFlag = new ReadFlags();
								sumFlag.completed = true;
								sumFlag.partial = false;

								notifySummaryListeners(priority.getType(),
										isQbUrl, sumFlag, cid, boardItemList);

								return;
							}

							final boolean eid2 = readItemList.size() > 0;

							Cursor sourceCursor = null;

							try {
								sourceCursor = cache.querySummaries(nextSummaryDesc);

								if (sourceCursor != null
										&& sourceCursor.moveToFirst()) {
									hasComments = processCursorRow(
											sourceCursor, cids, eid2);

									// every remaining row is processed as well
									while (sourceCursor.moveToNext()) {
										// The call is placed left of || so short-circuiting never
										// skips a row. hasComments stays true once any row has
										// expired.
										hasComments = processCursorRow(
														sourceCursor, cids,
														eid2)
												|| hasComments;
									}
								}
							} finally {
								if (sourceCursor != null) {
									sourceCursor.close();
								}
							}

							// eid chooses whether the site's stored summaries are deleted before
							// the grouped items are saved. Saving any grouped item sets status 0
							// and the expired flag.
							if (eid2 && cid.cacheable) {
								if (eid) {
									cache.deleteSummaries(nextSummaryDesc);
								}

								boardItemList = groupedSummaryItems(readItemList,
										pageIndices, sourceCode, nextSummaryDesc,
										summaryRsp.sourceType, beginTime, endTime,
										urlSum);

								cache.saveItems(boardItemList,
										!cid.enabled, refresh);

								if (boardItemList != null
										&& boardItemList.size() > 0) {
									isQbUrl = 0;

									hasComments = true;
								}
							}
						} else {
							hasComments = false;
						}

						// Plain summaries end the request with success. They are stored if
						// cacheable, the key is freed, and listeners get status 0 with the expired
						// flag. Reply contents are stored after the notification.
						if (summaryItems != null && summaryItems.size() > 0) {
							final String sumNext = summaryItems.get(0).base.siteId;

							if (cid.cacheable) {
								if (eid) {
									cache.deleteSummaries(sumNext);
								}

								boardItemList = summaryItems(summaryItems,
										sumNext, summaryRsp.sourceType, beginTime, endTime,
										urlSum);

								cache.saveItems(boardItemList, !cid.enabled,
										refresh);
							}

							isQbUrl = 0;

							releaseSummaryKey(cid.priority);

							ReadFlags sumFlag = new ReadFlags();
							sumFlag.completed = true;
							sumFlag.partial = false;
							sumFlag.toupaiExpired = hasComments;

							notifySummaryListeners(priority.getType(), 0,
									sumFlag, cid, boardItemList);

							success = true;

							ArrayList<Content> contentList = summaryRsp.contents;

							if (contentList != null && contentList.size() > 0) {

								if (cid.cacheable) {
									cache.saveContents(contentList, cid.enabled);
								}
							}
						}
					}
				}

				// Every other ending frees the key and reports the status gathered so far. That
				// status can be 0 when pinned, board or grouped items were stored even though no
				// plain summaries came back.
				if (!success) {
					releaseSummaryKey(cid.priority);

					ReadFlags sumFlag = new ReadFlags();
					sumFlag.completed = true;
					sumFlag.partial = false;

					notifySummaryListeners(priority.getType(), isQbUrl, sumFlag,
							cid, boardItemList);
				}
			}
		}
	}

	/**
	 * Each add method ignores null and listeners already present. Each remove method ignores null
	 * and listeners that are absent.
	 */
	public void addRefreshListener(ReadCallback t) {
		if (refreshListeners != null && t != null
				&& !refreshListeners.contains(t)) {
			refreshListeners.add(t);
		}
	}

	public void addPicListener(StatusListener t) {
		if (picListeners != null && t != null && !picListeners.contains(t)) {
			picListeners.add(t);
		}
	}

	public void addCommentListener(CommentSource t) {
		if (commentListeners != null && t != null
				&& !commentListeners.contains(t)) {
			commentListeners.add(t);
		}
	}

	public void addCellListener(PageLoadListener t) {
		if (cellListeners != null && t != null && !cellListeners.contains(t)) {
			cellListeners.add(t);
		}
	}

	public void addVisibilityListener(ReadStateListener t) {
		if (visibilityListeners != null && t != null
				&& !visibilityListeners.contains(t)) {
			visibilityListeners.add(t);
		}
	}

	/**
	 * Sends a type-69 request with the stored discovery version. The reply or a failure toggles
	 * the visibility listeners.
	 */
	public void requestDiscoveryList(ReadInstance typeSecond) {
		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		GetDiscoveryListReq discoveryListReq = new GetDiscoveryListReq();

		discoveryListReq.userBase = BrowserEngine.getInstance().getUserBase();

		discoveryListReq.version = "" + BrowserEngine.getInstance().getSettings()
				.getReadDiscoveryVersion();

		sendWupRequest("coolRead", "getDiscoveryList",
				69, discoveryListReq, null,
				new PictureLoadOptions(), typeSecond.instanceId,
				false, "");
	}

	public void addLoadListener(PictureResultCallback eid) {
		if (loadListeners != null && eid != null && !loadListeners.contains(eid)) {
			loadListeners.add(eid);
		}
	}

	/**
	 * Unlike the listener adders, duplicates are kept. Each loadUrl call adds its own entry, and
	 * pendingCount counts them.
	 */
	public void addCallback(PictureUrlCallback t) {
		if (callbacks != null && t != null) {
			callbacks.add(t);
		}
	}

	/**
	 * When the key is already taken, listeners get type 58, status -2 and completed false.
	 * requestSummaryFull still runs, updates the refresh time and then skips sending. When a
	 * network is up, the cid's read state is set to 2.
	 */
	public void requestPage(String typeFirst, long typeSecond,
			int isQbUrl, int log, boolean typeThird, boolean cid,
			boolean mark) {
		if (isSummaryKeyPending(log)) {
			PictureLoadOptions sumMode = new PictureLoadOptions();

			sumMode.priority = log;

			sumMode.needsReload = typeThird;

			ReadFlags sumFlag = new ReadFlags();
			sumFlag.completed = false;
			sumFlag.partial = false;

			notifySummaryListeners(58, -2, sumFlag, sumMode,
					null);
		}

		if (Apn.isNetworkConnected()) {
			updateReadState(2, typeFirst);
		}

		requestSummaryFull(0, typeFirst, 0L, isQbUrl,
				typeSecond, 0, 0, 58, null, log, 0, typeThird,
				false, cid, mark);
	}

	/**
	 * The work runs later on the main looper. c is called for every URL reported until the pending
	 * count reaches zero.
	 */
	public void loadUrl(String url, PictureUrlCallback c) {
		PendingCallback cb = new PendingCallback();

		cb.url = url;
		cb.callback = c;

		Message msg = new Message();
		msg.what = 5;
		msg.obj = cb;

		uiHandler.sendMessage(msg);
	}

	/**
	 * When typeThird is true, a request is always sent unless the key is pending. When it is false
	 * and cached neighbours exist, listeners get type 57 with status 0 and nothing is sent. eid
	 * both selects the next summary time as the anchor and turns on index mode.
	 */
	public void loadSummary(String typeFirst, Long cid, int typeSecond,
			boolean typeThird, int log, boolean eid, boolean cache) {
		if (typeThird) {
			if (eid) {
				Long beforeTime = getNextSummaryTime(cid.longValue(),
						typeFirst);

				loadSummaryIfNeeded(typeFirst, beforeTime.longValue(),
						typeSecond, log, eid, cache);
			} else {
				loadSummaryIfNeeded(typeFirst, cid.longValue(), typeSecond,
						log, eid, cache);
			}
		} else {
			if (cid > 0 && hasCachedNeighbors(typeFirst, cid.longValue(),
					typeSecond, eid)) {
				PictureLoadOptions sumMode = new PictureLoadOptions();

				sumMode.priority = log;

				ReadFlags sumFlag = new ReadFlags();
				sumFlag.completed = true;
				sumFlag.partial = false;

				notifySummaryListeners(57, 0, sumFlag,
						sumMode, null);
			} else {
				if (eid) {
					Long beforeTime = getNextSummaryTime(cid.longValue(),
							typeFirst);

					loadSummaryIfNeeded(typeFirst,
							beforeTime.longValue(), typeSecond, log,
							eid, cache);
				} else {
					loadSummaryIfNeeded(typeFirst, cid.longValue(),
							typeSecond, log, eid, cache);
				}
			}
		}
	}

	public void requestNewsContent(String cid, ArrayList<Long> ids,
			int screenWidth, int screenHeight, int n, String panCid,
			PictureLoadOptions options, int type, boolean needUpdate,
			String statChannel, boolean lightApp) {
		// Returns without telling any listener when cid is empty or there are no ids.
		if (TextUtils.isEmpty(cid) || ids == null || ids.size() <= 0) {
			return;
		}

		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		new GetNewsContentReq();

		GetNewsContentReq newsContentReq = new GetNewsContentReq();

		ContentBaseReq baseReq = new ContentBaseReq();

		baseReq.sourceType = 0;

		baseReq.cid = cid;

		baseReq.userBase = BrowserEngine.getInstance().getUserBase();

		baseReq.ids = ids;

		baseReq.platform = 3;

		newsContentReq.baseReq = baseReq;

		int network_type = 0;

		if (Apn.is2GMode()) {
			network_type = 2;
		} else if (Apn.is3GMode()) {
			network_type = 3;
		} else if (Apn.isWifiMode()) {
			network_type = 1;
		}

		newsContentReq.networkType = network_type;

		newsContentReq.needUpdate = needUpdate;

		// The padding comes off the width argument before min and max are taken, so landscape
		// sizes are swapped. Example: 1080x1920 at density 3 with 48 px padding gives picWidth 344
		// and picHeight 640.
		int minVal = (int) (screenWidth / densityScale)
				- (int) (portalPadding() / densityScale);
		int maxVal = (int) (screenHeight / densityScale);

		newsContentReq.picWidth = Math.min(minVal, maxVal);
		newsContentReq.picHeight = Math.max(minVal, maxVal);

		newsContentReq.pageIndex = n;

		newsContentReq.panCid = panCid;

		newsContentReq.density = BrowserEngine.getInstance().getScreenDensity();

		newsContentReq.picQuality = 6;

		long firstId = ids.get(0).longValue();

		// The content version comes only from the first id in the list.
		newsContentReq.contentVersion = cache.getContentVersion(firstId,
				needUpdate);

		if (!TextUtils.isEmpty(statChannel)) {
			newsContentReq.statChannel = statChannel;
		}

		if (lightApp) {
			sendWupRequest("lightappread", "getNewsContent", 60,
					newsContentReq, newsContentReq.baseReq.ids, options, type,
					false, "");
		} else {
			sendWupRequest("coolRead", "getNewsContent", 60,
					newsContentReq, newsContentReq.baseReq.ids, options, type,
					false, "");
		}
	}

	/**
	 * Only ids not already in flight are requested. isCache becomes the caller id, sumId
	 * needUpdate, isUpdated the stat channel and cacheMode the lightApp flag.
	 */
	public void requestNewsContentBatch(String typeFirst,
			ArrayList<Long> eids, int isCache, boolean sumId,
			String isUpdated, boolean cacheMode) {
		eids = claimNewIds(eids);

		requestNewsContent(typeFirst, eids,
				BrowserEngine.getInstance().getWidth2(),
				BrowserEngine.getInstance().getContentHeight(), 0, "", null,
				isCache, sumId, isUpdated, cacheMode);
	}

	public void requestComments(ArrayList<Long> eids,
			int priority) {
		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		// At most one comment request is outstanding per caller id. The null options become new
		// options carrying that id, which the reply or failure uses to free it.
		if (!requestingCommentIds.contains(priority)) {
			requestingCommentIds.add(priority);

			GetCommentReq req = new GetCommentReq();

			req.userBase = BrowserEngine.getInstance().getUserBase();

			req.ids = eids;

			sendWupRequest("coolRead", "getComment",
					68, req, null, null, priority,
					false, "");
		}
	}

	/**
	 * Addresses content by cid and summary pairs, sends no content version and always uses the
	 * coolRead server. The summary ids are collected into the payload, so notifyNewsLoaded can
	 * release them.
	 */
	public void requestNewsContentByCid(ArrayList<CidSummaryId> summaryIds,
			int screenWidth, int screenHeight, int n, String panCid,
			PictureLoadOptions cid, int type, String callback) {
		if ((summaryIds == null) || (summaryIds.size() <= 0)) {
			return;
		}

		if (wupClient == null) {
			wupClient = BrowserEngine.getInstance().getWupContext();
		}

		new GetNewsContentReq();

		GetNewsContentReq newsContentReq = new GetNewsContentReq();

		ContentBaseReq typeFirst = new ContentBaseReq();

		typeFirst.sourceType = 0;

		typeFirst.userBase = BrowserEngine.getInstance().getUserBase();

		typeFirst.cidSummaryIds = summaryIds;

		typeFirst.platform = 3;

		newsContentReq.baseReq = typeFirst;

		int network_type = 0;

		if (Apn.is2GMode()) {
			network_type = 2;
		} else if (Apn.is3GMode()) {
			network_type = 3;
		} else if (Apn.isWifiMode()) {
			network_type = 1;
		}

		newsContentReq.networkType = network_type;

		int minVal = (int) (screenWidth / densityScale)
				- (int) (portalPadding() / densityScale);
		int maxVal = (int) (screenHeight / densityScale);

		newsContentReq.picWidth = Math.min(minVal, maxVal);
		newsContentReq.picHeight = Math.max(minVal, maxVal);

		newsContentReq.pageIndex = n;

		newsContentReq.panCid = panCid;

		newsContentReq.density = BrowserEngine.getInstance().getScreenDensity();

		newsContentReq.picQuality = 6;

		if (!TextUtils.isEmpty(callback)) {
			newsContentReq.statChannel = callback;
		}

		ArrayList<Long> fnIds = new ArrayList<Long>();

		for (CidSummaryId coolRead : summaryIds) {
			fnIds.add(Long.valueOf(coolRead.summaryId));
		}

		sendWupRequest("coolRead", "getNewsContent", 60,
				newsContentReq, fnIds, cid, type, false, "");

	}

	/**
	 * After claiming, n becomes the caller id and url the stat channel.
	 */
	public void requestNewsContentForCids(ArrayList<CidSummaryId> summaryIds, int n,
			String url) {
		summaryIds = claimNewCids(summaryIds);

		requestNewsContentByCid(summaryIds, BrowserEngine.getInstance()
				.getWidth2(), BrowserEngine.getInstance().getContentHeight(),
				0, "", null, n, url);
	}

	public void markIds(ArrayList<Long> summaryIds, int cid, boolean log) {
		cache.markIds(summaryIds, cid, log);
	}

	public void saveSummaries(LinkedList<PictureRequest> summaries) {
		cache.saveRecords(summaries);
	}

	public void notifyVisibilityListeners(boolean visibility) {
		if (visibilityListeners != null && visibilityListeners.size() > 0) {
			for (ReadStateListener visibilityListener : visibilityListeners) {
				if (visibilityListener != null) {
					visibilityListener.onStateChanged(visibility);
				}
			}
		}
	}

	public boolean hasUrl(String urlKey) {
		return cache.hasUrl(urlKey);
	}

	/**
	 * Returns null, so this callback exposes no binder.
	 */
	@Override
	public IBinder asBinder() {
		return null;
	}

	public long getNextSummaryTime(long sid, String cid) {
		return cache.getNextSummaryTime(Long.valueOf(sid), cid);
	}

	public Cursor queryNews(String cid, boolean isDiffStat) {
		return cache.queryNews(cid, isDiffStat);
	}

	/**
	 * Runs on the worker thread. The count is passed to the main looper as message 3, so status
	 * listeners run there. The return code is not checked.
	 */
	public void onNewerCountResult(WUPRequest cid, WUPResponseBase response) {
		if (response == null) {
			return;
		}

		if (cid == null) {
			return;
		}

		GetNumberOfNewerArticlesResp userRead = (GetNumberOfNewerArticlesResp) response
				.get("rsp");

		if (userRead != null) {
			Message readMsg = uiHandler.obtainMessage(3);

			readMsg.arg1 = userRead.count;
			readMsg.arg2 = ((PictureLoadOptions) cid.getBindObject()).priority;

			uiHandler.sendMessage(readMsg);
		}
	}

	public void removeRefreshListener(ReadCallback t) {
		if (refreshListeners != null && t != null
				&& refreshListeners.contains(t)) {
			refreshListeners.remove(t);
		}
	}

	public void removePicListener(StatusListener t) {
		if (picListeners != null && t != null && picListeners.contains(t)) {
			picListeners.remove(t);
		}
	}

	public void removeCommentListener(CommentSource t) {
		if (commentListeners != null && t != null
				&& commentListeners.contains(t)) {
			commentListeners.remove(t);
		}
	}

	public void removeCellListener(PageLoadListener t) {
		if (cellListeners != null && t != null && cellListeners.contains(t)) {
			cellListeners.remove(t);
		}
	}

	public void removeVisibilityListener(ReadStateListener t) {
		if (visibilityListeners != null && t != null
				&& visibilityListeners.contains(t)) {
			visibilityListeners.remove(t);
		}
	}

	public void removeLoadListener(PictureResultCallback eid) {
		if (loadListeners != null && eid != null && loadListeners.contains(eid)) {
			loadListeners.remove(eid);
		}
	}

	public String getSummaryDesc(String cid) {
		return cache.getSummaryDesc(cid);
	}

	/**
	 * Runs on the main looper. The URL is reported, and the task and URL are dropped, only when
	 * the task's success flag is set. Once dropped, a later loadUrl of the same URL fetches again.
	 */
	public void removePendingTask(int cid, int resultCode) {
		final int key = cid;

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				ReadTaskInfo idInfo = pendingTasks.get(key);

				if (idInfo != null && idInfo.success) {
					notifyUrlLoaded(idInfo.message);

					pendingTasks.remove(Integer.valueOf(idInfo.code));

					pendingUrls.remove(idInfo.message);
				}
			}

		});
	}

	public ReadArticleInfo getReadItem(String docId) {
		return cache.getReadItem(docId);
	}

	/**
	 * When the shorter screen side is 640 px or less, the size is square and capped at 300;
	 * otherwise it is 400x400. Example: 480 gives 300x300, and 720 gives 400x400.
	 */
	public Insets createPicSize() {
		final int optimalLength = Math.min(BrowserEngine.getInstance()
				.getScreenWidth(), BrowserEngine.getInstance()
				.getScreenHeight());

		return (optimalLength <= 640) ? new Insets(Math.min(300,
				optimalLength), Math.min(300, optimalLength),
				imageQuality, 0) : new Insets(400, 400,
				imageQuality, 0);
	}

	/**
	 * The portal is saved and status 0 is reported only when the reply body parses; otherwise
	 * status is -2.
	 */
	public void onPortalResult(WUPRequest cid, WUPResponseBase response) {
		if (response == null || response == null) {
			return;
		}

		final PortalRsp userRead = (PortalRsp) response.get("rsp");

		int isQbUrl = -2;

		if (userRead != null) {

			cache.savePortal(userRead.portalInfo);

			isQbUrl = 0;
		}

		PictureLoadOptions cacheMode = (PictureLoadOptions) cid
				.getBindObject();
		notifyLoadListeners(cid.getType(), isQbUrl, cacheMode);
	}

	public void addSummaryListener(PageLoadListener t) {
		if (summaryListeners != null && t != null && !summaryListeners.contains(t)) {
			summaryListeners.add(t);
		}
	}

	/**
	 * True when the news query returns at least one row. The cursor is always closed.
	 */
	public boolean hasRows(String cid, boolean beforeSid) {
		Cursor sourceCursor = cache.queryNews(cid, beforeSid);

		boolean success = false;

		if (sourceCursor != null) {
			try {
				if (sourceCursor.getCount() > 0) {
					success = true;
				}
			} finally {
				if ((sourceCursor != null)) {
					sourceCursor.close();
				}
			}

		}

		return success;
	}

	public int getReadCount(String cid) {
		return cache.getReadCount(cid);
	}

	public Insets createFullPicSize() {
		return new Insets(BrowserEngine.getInstance().getWidth2(),
				BrowserEngine.getInstance().getContentHeight(), imageQuality, 1);
	}

	/**
	 * Comment counts are saved and reported with status 0 when the body parses. The caller id is
	 * freed after the listeners run.
	 */
	public void onCommentResult(WUPRequest cid, WUPResponseBase response) {
		if (response == null) {
			return;
		}

		GetCommentRsp userRead = (GetCommentRsp) response.get("rsp");

		int isQbUrl = -2;

		ArrayList<CommentSum> cids = null;

		if (userRead != null) {
			cids = userRead.commentSums;

			cache.saveCommentCounts(cids);

			isQbUrl = 0;
		}

		PictureLoadOptions cacheMode = (PictureLoadOptions) cid
				.getBindObject();

		notifyCommentListeners(cid.getType(), isQbUrl, cacheMode, cids);

		requestingCommentIds.remove(Integer.valueOf(cacheMode.priority));
	}

	public void removeSummaryListener(PageLoadListener t) {
		if (summaryListeners != null && t != null && summaryListeners.contains(t)) {
			summaryListeners.remove(t);
		}
	}

	public void markNewsRead(String cid, boolean isDiffStat) {
		cache.markNewsRead(cid, isDiffStat);
	}

	public String getNewsSummary(String cid, boolean isDiffStat) {
		return cache.getNewsSummary(cid, isDiffStat);
	}

	/**
	 * Steps run in order. Directory cleanup failures are swallowed so the rest still runs. The
	 * settings records are cleared before the database, because they read their cids from the
	 * cache. Legacy files go last, then refresh listeners are told.
	 */
	public void clearAllCache() {
		try {
			FileUtils.cleanDirectory(BrowserFileHelper.getOfflineReadPicsDir());

			FileUtils.cleanDirectory(BrowserFileHelper.getOfflineCssDir());

			FileUtils.cleanDirectory(BrowserFileHelper.getReadWebCacheDir());
		} catch (Exception e) {
		}

		clearLocalNews();

		clearSummaryRecords();

		clearNewsRecords();

		clearCacheEntries();

		deleteCachedFiles();

		notifyRefreshListeners();
	}

	/**
	 * A body that is missing or unsuccessful hides the discovery view. Otherwise the version is
	 * stored, the list is replaced and the view is shown.
	 */
	public void onDiscoveryResult(WUPRequest cid, WUPResponseBase response) {
		if (response == null) {
			return;
		}

		GetDiscoveryListRsp userRead = (GetDiscoveryListRsp) response.get("rsp");

		if (userRead == null || !userRead.success) {
			notifyVisibilityListeners(false);

			return;
		}

		final PublicSettings settings = BrowserEngine.getInstance()
				.getSettings();

		settings.setReadDiscoveryVersion(userRead.version);

		cache.clearDiscovery();

		cache.saveDiscovery(userRead.discoveryList);

		notifyVisibilityListeners(true);
	}

	public void addNewsListener(PageLoadListener t) {
		if (newsListeners != null && t != null && !newsListeners.contains(t)) {
			newsListeners.add(t);
		}
	}

	public String[] getNewsUrls(String cid) {
		return cache.getNewsUrls(cid);
	}

	public int getNewsPosition(String cid) {
		return cache.getNewsPosition(cid);
	}

	public void removeNewsListener(PageLoadListener t) {
		if (newsListeners != null && t != null && newsListeners.contains(t)) {
			newsListeners.remove(t);
		}
	}

	public boolean isNightModeOn() {
		return BrowserEngine.getInstance().getLoader().isNightMode();
	}

	public boolean deleteNewsRows(String cid, boolean cidMap) {
		return cache.deleteNewsRows(cid, cidMap);
	}

	public String getNewsTime(String cid) {
		return cache.getNewsTime(cid);
	}

	public void notifyRefreshListeners() {
		if (refreshListeners != null && refreshListeners.size() > 0) {
			for (ReadCallback refreshListener : refreshListeners) {
				if (refreshListener != null) {
					refreshListener.notifyChanged();
				}
			}
		}
	}

	/**
	 * Pairs each row's NewsPicDes and NewsPicUrl in cursor order. No rows give an empty list, and
	 * the cursor is always closed.
	 */
	public LinkedList<ReadMeta> getPicList(String cid) {
		LinkedList<ReadMeta> picList = new LinkedList<ReadMeta>();

		Cursor sourceCursor = null;

		try {
			sourceCursor = queryNews(cid, false);

			if (sourceCursor != null && sourceCursor.moveToFirst()) {

				ReadMeta readMeta = new ReadMeta();
				readMeta.title = sourceCursor
						.getString(sourceCursor
								.getColumnIndex("NewsPicDes"));

				readMeta.imageUrl = sourceCursor
						.getString(sourceCursor
								.getColumnIndex("NewsPicUrl"));
				picList.add(readMeta);

				while (sourceCursor.moveToNext()) {
					ReadMeta readMeta2 = new ReadMeta();

					readMeta2.title = sourceCursor
							.getString(sourceCursor
									.getColumnIndex("NewsPicDes"));

					readMeta2.imageUrl = sourceCursor
							.getString(sourceCursor
									.getColumnIndex("NewsPicUrl"));

					picList.add(readMeta2);
				}
			}
		} finally {
			if (sourceCursor != null) {
				sourceCursor.close();
			}
		}

		return picList;
	}

	/**
	 * Compares the height in dp with 480. Example: 1280 px at density 2 gives 640, which is not
	 * small.
	 */
	public boolean isSmallScreen() {
		return BrowserEngine.getInstance().getScreenHeight()
				/ BrowserEngine.getInstance().getScreenDensity() <= 480.0f;
	}

	public void clearCacheEntries() {
		PageInfoMapper.clearDatabase();
	}

	/**
	 * Matches by substring, so per-source names built by readPageKey are deleted too.
	 */
	public void deleteCachedFiles() {
		File dataDir = FileUtils.getDataDir(BrowserEngine.getInstance().getContext());

		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return (filename.contains("readSummaryCell")
						|| filename.contains("readSummaryCellMap") || filename
							.contains("readSummaryPage"));
			}

		};

		if (dataDir != null) {
			String[] docIdFiles = dataDir.list(filter);

			if (docIdFiles != null && docIdFiles.length > 0) {
				for (String summaryId : docIdFiles) {
					File f = BrowserFileHelper
							.getDataSubFileLegacy(summaryId);

					if (f != null && f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	public void removeSummaryCache(String cid) {
		BrowserEngine.getInstance().getSettings()
				.clearReadSummaryState(cid);
	}

	/**
	 * String cids are cleared first, then numeric cids as decimal strings.
	 */
	public void clearLocalNews() {
		for (String url : cache.getCids()) {
			removeLocalSummary(url);
		}

		Iterator iterator = cache.getNumericCids().iterator();

		while (iterator.hasNext()) {
			removeLocalSummary("" + (Long) iterator.next());
		}
	}

	public void removeLocalSummary(String docId) {
		BrowserEngine.getInstance().getSettings().clearReadLocalState(docId);
	}

	public LinkedList<String> getNewsIds(String cid) {
		return cache.getNewsIds(cid);
	}

	public void clearSummaryRecords() {
		for (String docId : cache.getCids()) {
			removeSummaryCache(docId);
		}

		Iterator iterator = cache.getNumericCids().iterator();

		while (iterator.hasNext()) {
			removeSummaryCache("" + (Long) iterator.next());
		}
	}

	public LinkedList<ReadMeta> getNewsPics(String type) {
		return cache.getNewsPics(type);
	}

	/**
	 * Besides clearing each cid's state, the stored news record count is reset to 0.
	 */
	public void clearNewsRecords() {
		for (String cid : cache.getCids()) {
			BrowserEngine
					.getInstance()
					.getSettings()
					.clearReadNewsState(cid);
		}

		BrowserEngine.getInstance().getSettings()
				.setReadNewsRecordCount(0);
	}

	public void updateImageQuality() {
		if (Apn.is2GMode()) {
			imageQuality = 3;
		} else {
			imageQuality = 4;
		}
	}

	/**
	 * Runs on the thread that reports the failure, not on the worker. Summary types free their key
	 * and report status -1 with completed false. Content frees in-flight ids and the pending task.
	 * Comments free their id. The portal and discovery types notify their listeners. A failed
	 * count request (64) is ignored.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase task) {
		if (cancelled) {
			return;
		}

		if (task == null) {
			return;
		}

		byte type = task.getType();

		PictureLoadOptions cid = (PictureLoadOptions) task.getBindObject();

		switch (type) {
		case 56:
		case 57:
			releaseSummaryKey(cid.priority);

			ReadFlags sumFlag = new ReadFlags();
			sumFlag.completed = false;
			sumFlag.partial = false;

			notifySummaryListeners(type, -1, sumFlag, cid, null);
			break;
		case 58:
			releaseSummaryKey(cid.priority);

			ReadFlags sumFlag2 = new ReadFlags();
			sumFlag2.completed = false;
			sumFlag2.partial = false;

			notifySummaryListeners(type, -1, sumFlag2, cid, null);
			break;
		case 60:
			notifyNewsLoaded(60, false,
					(ArrayList<Long>) cid.payload, cid, null);

			removePendingTask(cid.priority, 1);

			break;
		case 68:
			requestingCommentIds.remove(Integer.valueOf(cid.priority));

			notifyCommentListeners(type, -1, cid, null);

			break;
		case 59:
			notifyLoadListeners(type, -1, cid);

			break;
		case 69:
			notifyVisibilityListeners(false);

			break;
		default:
			break;
		}
	}

	/**
	 * Reports the traffic, then passes the reply to the worker thread keyed by the request type.
	 * Parsing and database writes therefore stay off this callback's thread.
	 */
	@Override
	public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase response) {
		if (cancelled) {
			return;
		}

		if (task == null || response == null) {
			return;
		}

		MetricsManager.getInstance().reportFlow(
				Apn.getApnName(response.getApn()), response.getFlow(), null, 2);

		Message message = new Message();

		message.what = task.getType();

		RequestResult result = new RequestResult();

		result.request = (WUPRequest) task;

		result.response = response;

		message.obj = result;

		workerHandler.sendMessage(message);
	}

	public void resetNetworkState() {
		ReadUrlHelper.updateLoadCount();

		updateImageQuality();
	}

	public PortalReq buildPortalRequest() {
		PortalReq req = new PortalReq();

		req.userBase = BrowserEngine.getInstance().getUserBase();

		return req;
	}

	public LinkedList<PictureRequest> getCachedList() {
		return cache.getCachedList();
	}

	public LinkedList<PictureRequest> getSavedList() {
		return cache.getSavedList();
	}

	public LinkedList<PictureRequest> getRecentList() {
		return cache.getRecentList();
	}

	public String getNewsExtra(String cid) {
		return cache.getNewsExtra(cid);
	}

	/**
	 * A one-time cleanup controlled by a setting flag, which is cleared after it runs.
	 */
	public void autoCleanCache() {
		PublicSettings settings = BrowserEngine.getInstance()
				.getSettings();

		if (settings.needReadCacheClean()) {
			PageInfoMapper.autoClean();

			settings.setReadCacheClean(false);
		}
	}

	public void checkCacheCleanup() {
		QQMarketUpdateSettings settings = QQMarketUpdateSettings.getInstance();

		if (settings.needClearReadFiles()) {
			deleteCachedFiles();

			settings.setClearReadFiles(false);
		}
	}

	public String getSummaryAuthor(String sourceId) {
		return cache.getSummaryAuthor(sourceId);
	}

	/**
	 * True unless the show-comment setting equals 1.
	 */
	public boolean isAutoLoad() {
		return (BrowserEngine.getInstance().getSettings().getReadShowComment() != 1);
	}

	/**
	 * The three summary types go to the same handler with eid false. Types not listed are ignored.
	 */
	private void initWorkerThread() {
		workerThread = new HandlerThread("ReadManagerWorkerHandler");

		workerThread.start();

		workerHandler = new Handler(workerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				RequestResult obj = (RequestResult) msg.obj;

				WUPRequest cid = obj.request;

				WUPResponseBase response = obj.response;

				switch (msg.what) {
				case 60:
					onNewsContentResult(cid, response);

					break;
				case 58:
					onSummaryResult(cid, response, false);

					break;
				case 57:
					onSummaryResult(cid, response, false);

					break;
				case 56:
					onSummaryResult(cid, response, false);

					break;
				case 64:
					onNewerCountResult(cid, response);

					break;
				case 59:
					onPortalResult(cid, response);

					break;
				case 68:
					onCommentResult(cid, response);

					break;
				case 69:
					onDiscoveryResult(cid, response);

					break;
				default:
					break;
				}
			}

		};
	}

	public ArrayList<ReadArticleInfo> getReadItems(String docId) {
		return cache.getReadItems(docId);
	}

	public LinkedList<ReadItem> getRecommendList() {
		return cache.getRecommendList();
	}

	public ReadArticleInfo getReadRecord(String cid) {
		return cache.getReadRecord(cid);
	}

	public boolean isCachedId(String cid) {
		return cache.isCachedId(cid);
	}

}
