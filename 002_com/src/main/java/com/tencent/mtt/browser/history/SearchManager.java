/*
 * Keeps two kinds of history. Frequent visits are HistoryItem objects: after open() they live in a
 * HistoryCache, and their dirty items go to the HistoryManager store every 10 writes and at
 * shutdown. Before open(), they go straight to the store. Search words and typed addresses are
 * SyncWordItem rows written to the store. Each such change queues an action in a SearchActionDao
 * and schedules a sync through refreshUi. Registered listeners and CardManager hear about
 * frequent-visit changes through notifyListeners. The methods at the end are further names that
 * call the ones above.
 */
package com.tencent.mtt.browser.history;

import MTT.AssociationalRsp;
import MTT.AssociationalWordInfo;
import MTT.BatchAssociationalRsq;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchManager implements AccountObserver, ShutdownHandler {
	/**
	 * Read from resources through the BrowserEngine singleton when this class loads, so the engine
	 * must already have a context by then.
	 */
	public static final String defaultName = BrowserEngine.getInstance()
			.getContext().getResources().getString(R.string.ri);
	public static final String emptyLabel = BrowserEngine.getInstance()
			.getContext().getResources().getString(R.string.a3);

	/**
	 * Stays false until open(); saveHistoryItem, getKeywords, deleteKeyword and removeHistoryItem
	 * use the cache when true and the store when false.
	 */
	private boolean useCache = false;
	/**
	 * Set by syncOnStart when a sync was flagged and the user is logged in; syncPending() then
	 * reads the input history instead of the legacy search rows.
	 */
	private boolean syncPending = false;
	/**
	 * Counts cached writes since the last flush; flushWrites empties the cache to the store once
	 * this reaches 10.
	 */
	private int pendingWrites = 0;
	private HistoryCache cache = new HistoryCache();
	private HistoryManager store = new HistoryManager();
	/**
	 * Created and its table ensured on first use by getHistoryCache; onUserSwitch touches it only
	 * if that has already happened.
	 */
	private SearchActionDao historyCache = null;
	/**
	 * Filled by openNovelUrl and read by getPosition, keyed by the opened address or, for novel
	 * links, the rewritten URL.
	 */
	private HashMap<String, Integer> positionMap = null;
	private HashMap<String, String> urlMap = null;
	private ArrayList<HistoryChangeListener> listeners = null;

	/**
	 * Treats null, empty, or a match (ignoring case) of one resource string as no keyword.
	 */
	private static boolean isEmptyKeyword(String keyword) {
		return StringUtils.isEmpty(keyword)
				|| keyword.equalsIgnoreCase(ResourceHelper
						.getStringById(R.string.a62));
	}

	/**
	 * Looks only at the first max items and drops those whose isValid is false, so the result may
	 * be shorter than max. For example, max 8 and a 10-item source with one invalid item among the
	 * first 8 give 7 items. A null source gives null.
	 */
	private List<SyncWordItem> limitVisible(List<SyncWordItem> source, int max) {
		List<SyncWordItem> result = null;

		if (source == null) {
			result = null;
		} else {
			result = new ArrayList<SyncWordItem>();
			int size = Math.min(max, source.size());
			for (int i = 0; i < size; ++i) {
				SyncWordItem item = source.get(i);
				if (item.isValid())
					result.add(item);
			}

		}

		return result;
	}

	/**
	 * Checks run in order: private mode rejects first, then the source must be an allowed class
	 * value or in HomeContentView's key range, then the keyword must be non-empty.
	 */
	public static boolean isSearchAllowed(String keyword, byte className) {
		boolean valid = !BrowserEngine.getInstance().getSettings().isPrivateMode();
		if (!valid) {
			return false;
		}
		
		// 过滤掉无关的搜索来源
		valid = className == 3
				|| className == 4
				|| className == 5
				|| HomeContentView.isKeyCodeInRange(className)
				|| className == 2
				|| className == 7
				|| className == 6
				|| className == 16
				|| className == 21
				|| className == 23
				|| className == 9
				|| className == 35;
		if (!valid) {
			return false;
		}
				
		valid = !isEmptyKeyword(keyword);

		return valid;
	}

	/**
	 * Empty URLs and the two portal index prefixes are rejected; everything else counts as normal.
	 */
	public static boolean isNormalUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith("http://app.portal.example/index")) {
			return false;
		}
		if (url.startsWith("http://appdev.portal.example/index")) {
			return false;
		}

		return true;
	}


	/**
	 * Replaces the cache with the 30 most recent store rows, so the cache matches the store after
	 * clears done on the store directly.
	 */
	private void reloadCache() {
		cache.clearItems();

		List<HistoryItem> list = store.listRecent(30);

		cache.addItems(list);
	}

	private void flushWrites() {
		if (pendingWrites >= 10) {
			flushCache(true);
			pendingWrites = 0;
		}
	}

	/**
	 * Returns -1 for an empty name or one openNovelUrl never recorded.
	 */
	public int getPosition(String name) {
		int ret = -1;
		if (!TextUtils.isEmpty(name) && positionMap != null
				&& positionMap.containsKey(name)) {
			ret = positionMap.get(name).intValue();
		}
		return ret;
	}

	public SyncWordItem
			addEntry(String linkName, String url, int lastSync, int attached,
					String syncId, String reserved1, String reserved2) {
		if (TextUtils.isEmpty(url))
			return null;

		boolean noTitle = url.equals(linkName);
		url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		String tempURL = UrlUtils.deleteCustomPrefix(url);

		if (!SearchManager.defaultName.equals(linkName)) {
			if (tempURL.startsWith("http://")) {
				tempURL = tempURL.substring("http://".length());
			}
			if (noTitle) {
				linkName = SearchManager.emptyLabel;
			}
		}

		SyncWordItem item = new SyncWordItem(linkName, tempURL, lastSync,
				attached, syncId, reserved1, reserved2);

		return insertEntry(item);
	}

	public ArrayList<SearchSection> getSections(int expandedSize,
			boolean searchable) {
		return store.buildHistoryRows(expandedSize, searchable);
	}

	public List<HistoryItem> getKeywords(int total) {
		return useCache ? cache.getRecent(total) : store.listNormalRecent(total);
	}

	/**
	 * Merges by timestamp, newest first; on equal timestamps the left item goes first. For
	 * example, left [9,5] and right [7] give [9,7,5]. The inputs are used up: items are removed
	 * from the front of both lists. Null items are skipped while both lists are non-empty, but are
	 * copied with the leftovers. If only one list is null, the result is a copy of the other.
	 */
	public List<SyncWordItem> mergeSorted(List<SyncWordItem> leftList,
			List<SyncWordItem> rightList) {

		if (leftList == null && rightList == null) {
			return null;
		}
		List<SyncWordItem> list = new ArrayList<SyncWordItem>();
		if (leftList == null) {
			list.addAll(rightList);
			return list;
		}
		if (rightList == null) {
			list.addAll(leftList);
			return list;
		}

		SyncWordItem left = null;
		SyncWordItem right = null;

		while (rightList.size() > 0 && leftList.size() > 0) {
			right = rightList.get(0);
			left = leftList.get(0);
			if (null == right) {
				rightList.remove(0);
				continue;
			}
			if (null == left) {
				leftList.remove(0);
				continue;
			}
			if (right.timestamp > left.timestamp) {
				list.add(right);
				rightList.remove(0);
			} else {
				list.add(left);
				leftList.remove(0);
			}
		}

		list.addAll(rightList);
		list.addAll(leftList);

		return list;
	}

	/**
	 * Tables are set up before the first read, and the cache is filled before useCache switches
	 * on, so no call reads an empty cache in between.
	 */
	public void open() {
		store.initTables();

		cache.addItems(store.listRecent(30));
		useCache = true;

		BrowserEngine.getInstance().getAccountManager()
				.addAccountObserver(this);

		syncOnStart();
	}

	private void handleAssociationalWords(ArrayList<AssociationalWordInfo> list) {
	}

	/**
	 * Matches each of up to 8 sync words against every word info in every non-null response item.
	 * A word that matches but differs is overwritten from the info and listed, possibly more than
	 * once. All listed words are handed to replaceInputList. Any exception ends the method
	 * silently, before the last-sync time is recorded.
	 */
	public void onAssociationalResponse(WUPResponseBase queryResponse) {
		if (queryResponse == null) {
			return;
		}
		BatchAssociationalRsq rsq = null;

		try {
			rsq = (BatchAssociationalRsq) queryResponse.get("rsp");

			if (rsq == null) {
				return;
			}

			List<SyncWordItem> inputList = getSyncWords();
			if (inputList == null || inputList.size() < 0) {
				return;
			}

			ArrayList<SyncWordItem> updateList = new ArrayList<SyncWordItem>();

			for (SyncWordItem word : inputList) {
				for (AssociationalRsp rspItem : rsq.a) {
					if (null == rspItem || rspItem.b == null) {
						continue;
					}
					ArrayList<AssociationalWordInfo> list = rspItem.b;
					for (AssociationalWordInfo info : list) {
						if (word.matches(info) && !word.sameContent(info)) {
							word.copyFrom(info);
							updateList.add(word);
						}

					}
					handleAssociationalWords(list);
				}

			}
			store.replaceInputList(updateList);

			BrowserEngine.getInstance().getPreferences()
					.setLastSyncTime(System.currentTimeMillis());
		} catch (Exception e) {
		}
	}

	/**
	 * With the cache on, add=true restarts the visit count at 0 and the timestamp is always
	 * refreshed. Null items and secondary-card URLs are ignored without notifying.
	 */
	public void saveHistoryItem(HistoryItem keyword, boolean add) {
		long t = System.currentTimeMillis();

		if (null == keyword) {
			return;
		}
		if (CardManager.isSecondaryUrl(keyword.url)) {
			return;
		}

		if (useCache) {
			// active history need new visit count and time

			if (add) {
				keyword.visitCount = 0;
			}
			keyword.timestamp = System.currentTimeMillis();
			cache.addItem(keyword);

			pendingWrites++;
			flushWrites();
		} else {
			store.saveRecent(keyword, add);
		}

		notifyListeners();
	}

	/**
	 * Ignores null and duplicate listeners; the list is created on first add.
	 */
	public void addListener(HistoryChangeListener listener) {
		if (null == listener) {
			return;
		}

		if (null == listeners) {
			listeners = new ArrayList<HistoryChangeListener>();
		}

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void openNovelUrl(String address, int position) {
		if (!TextUtils.isEmpty(address)) {
			if (address.startsWith("qb://ext/novel")) {
				String url = null;
				String tags = null;
				try {
					url = UrlUtils.getDataFromQbUrl(address, "url");
					url = URLDecoder.decode(url);
				} catch (Exception e) {
					return;
				}
				final String tmp = NovelUrlUtils.applyChannelId(url, tags);
				if (TextUtils.isEmpty(tmp)) {
					return;
				}
				if (urlMap == null) {
					urlMap = new HashMap<String, String>();
				}
				urlMap.put(tmp, address);
				address = tmp;
			}

			if (positionMap == null) {
				positionMap = new HashMap<String, Integer>();
			}

			positionMap.put(address, position);
		}
	}

	public void addHistory(final String linkName, final String url) {
		addHistoryItem(linkName, url, null, false);
	}

	/**
	 * An empty name falls back to one taken from the URL. baiduTag marks the item hidden.
	 * add=false keeps the existing visit count.
	 */
	public void addHistoryItem(final String linkName, final String url,
			final String tagName, boolean baiduTag) {

		if (TextUtils.isEmpty(url)) {
			return;
		}

		String tempURL = UrlUtils.deleteCustomPrefix(url);
		String newName = TextUtils.isEmpty(linkName) ? UrlUtils2
				.getNameFromUrl(url) : linkName;
		HistoryItem historyItem = new HistoryItem(newName, tempURL, tagName);
		historyItem.hidden = baiduTag;		
		saveHistoryItem(historyItem, false);
	}

	/**
	 * The store is cleared first, and the cache is then reloaded from it, so the cache does not
	 * keep the removed rows.
	 */
	public void clearFrequentVisits(boolean enabled) {
		store.clearRecent(enabled);
		reloadCache();

		notifyListeners();
	}


	/**
	 * In cache mode this always returns true; otherwise it returns the store's markExtended
	 * result.
	 */
	public boolean deleteKeyword(HistoryItem keyword) {
		boolean ret = true;
		if (useCache) {
			cache.markDeleted(keyword);
		} else {
			ret = store.markExtended(keyword);
		}
		
		notifyListeners();
		
		return ret;
	}

	public HistoryItem insertKeyword(HistoryItem keyword) {
		return store.addHistory(keyword);
	}
	
	/**
	 * Removes every store row matching the entry; true if at least one delete succeeded.
	 */
	public boolean deleteEntry(SyncWordItem entry) {
		boolean ret = false;
		for (SyncWordItem match : store.findInputMatches(entry)) {
			ret |= store.deleteInputById(match);
		}
		return ret;
	}

	public boolean removeKeywords(List<HistoryItem> list, String name) {
		return store.deleteHistoryByIds(list, name);
	}

	public void removeListener(HistoryChangeListener listener) {
		if (listener == null || listeners == null
				|| !listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);
	}

	/**
	 * Builds the item the same way as addHistoryItem, not hidden, and removes it as a frequent
	 * visit; an empty URL returns false.
	 */
	public boolean deleteBookmark(String linkName, String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)) {
			String tempURL = UrlUtils.deleteCustomPrefix(url);
			String newName = TextUtils.isEmpty(linkName) ? UrlUtils2
					.getNameFromUrl(url)
					: linkName;
			HistoryItem historyItem = new HistoryItem(newName, tempURL, null);
			historyItem.hidden = false;
			ret = deleteKeyword(historyItem);
		}

		return ret;
	}

	public SyncWordItem insertEntry(SyncWordItem entry) {
		if (entry == null || TextUtils.isEmpty(entry.url)) {
			return null;
		}
		return store.saveInput(entry);
	}

	public String getOriginalUrl(String name) {
		return urlMap != null && urlMap.containsKey(name) ? urlMap.get(name)
				: null;
	}

	/**
	 * With no listener ever registered, nothing runs, not even the CardManager update. Listeners
	 * are called on the live list, so one must not add or remove listeners inside
	 * onHistoryChanged.
	 */
	void notifyListeners() {
		if (null == listeners) {
			return;
		}
		
		CardManager.getInstanceWithoutInit().notifyCardsUpdated();

		HistoryChangeListener listener = null;

		for (Iterator<HistoryChangeListener> iter = listeners.iterator(); iter
				.hasNext();) {
			listener = iter.next();
			listener.onHistoryChanged();
		}
	}

	/**
	 * Homepage tabs count as keywords once HomepageConfig is loaded; otherwise one recent keyword
	 * is enough.
	 */
	public boolean hasKeywords() {
		if (HomepageConfig.getInstance().isLoaded()) {
			List<HistoryItem> tabs = HomepageConfig.getInstance().tabs;
			if (tabs != null && tabs.size() > 0) {
				return true;
			}
		}

		List<HistoryItem> list = getKeywords(1);
		return list != null && list.size() > 0;
	}

	public SyncWordItem updateHistory(String title, String url) {
		return addEntry(title, url, -1, 0, null, null, null);
	}

	/**
	 * With all=true the first list only loses invalid items, since the limit is Integer.MAX_VALUE;
	 * both lists are then merged newest first.
	 */
	public List<SyncWordItem> getEntries(boolean all) {
		
		List<SyncWordItem> listBookmark = store.listAllSearch();

		List<SyncWordItem> listSearch = store.listSearchAll();
		
		return mergeSorted(all ? limitVisible(listBookmark, Integer.MAX_VALUE) : listBookmark,
				listSearch);
	}

	/**
	 * In cache mode the visit is lowered through a throwaway item with an empty name and the given
	 * URL.
	 */
	public void removeHistoryItem(String url) {
		if (useCache) {
			HistoryItem item = new HistoryItem("", url);
			cache.decreaseVisit(item);
		} else {
			store.decayRecentByUrl(url);
		}
	}

	/**
	 * Only a saved row with an id other than -1 queues an action: op 2 if it needsUpdate, else 0.
	 * trimOverflow runs either way.
	 */
	public SyncWordItem removeEntry(SyncWordItem entry) {

		SyncWordItem ret = store.saveSearch(entry);
		if (null != ret && ret.bookmarkId != -1) {
			int op = ret.needsUpdate ? 2 : 0;
			getHistoryCache().insertAction(ret.bookmarkId, op);

			refreshUi();
		}

		trimOverflow();

		return ret;
	}

	/**
	 * Clears the store's hidden recent rows, then reloads the cache to match.
	 */
	public void clearAll() {
		store.clearHiddenRecent();
		reloadCache();

		notifyListeners();
	}

	/**
	 * Returns null for URLs isNormalUrl rejects and in private mode.
	 */
	public HistoryItem findKeyword(String name, String url) {
		HistoryItem item = null;
		long t = System.currentTimeMillis();

		if (isNormalUrl(url)
				&& !BrowserEngine.getInstance().getSettings().isPrivateMode()) {
			String tempURL = UrlUtils.deleteCustomPrefix(url);
			item = insertKeyword(new HistoryItem(name, tempURL));
		}

		return item;
	}


	/**
	 * A row id of 0 or less is replaced by the id looked up from the entry key before the row is
	 * marked deleted and action 1 is queued.
	 */
	public boolean saveEntry(SyncWordItem entry) {
		if (null != entry && entry.bookmarkId <= 0) {
			entry.bookmarkId = store.getSearchIdByUrl(entry.url);
		}
		boolean ret = store.markDeleted(entry);
		// A failed markDeleted queues no action and schedules no sync.
		if (ret) {
			if (null != entry) {
				int id = entry.bookmarkId;
				id = id <= 0 ? store.getSearchIdByUrl(entry.url) : id;
				getHistoryCache().insertAction(id, 1);
				refreshUi();
			}
		}

		return ret;
	}

	/**
	 * The write is posted to RoutineDaemon2, so it runs after this call returns, as a removeEntry
	 * of a row named defaultName.
	 */
	public void insertHistory(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		RoutineDaemon2.getInstance().post(new Runnable() {

			@Override
			public void run() {
				SearchManager.this
						.removeEntry(new SyncWordItem(defaultName, url));
			}
		});
	}

	/**
	 * Returns store.clearTable on "inputhistory"; clearAllHistory depends on it to empty that
	 * table.
	 */
	public boolean hasInputHistory() {
		return store.clearTable("inputhistory");
	}

	/**
	 * Takes up to 8 rows from each source, filters the input-history side, and merges them newest
	 * first. The first 8 merged rows are then filtered again, so 8 plus 6 rows yield at most 8
	 * valid words.
	 */
	public List<SyncWordItem> getSyncWords() {
		int maxCount = 8;
		List<SyncWordItem> listSearch = store.listSearchLimit(maxCount);

		List<SyncWordItem> listBookmark = store.queryInputHistory(false,
				maxCount);
		listBookmark = limitVisible(listBookmark, maxCount);
		listSearch = mergeSorted(listBookmark, listSearch);
		listSearch = limitVisible(listSearch, maxCount);

		return listSearch;
	}

	/**
	 * Capped at 1000 rows.
	 */
	public List<HistoryItem> getRecentKeywords() {
		return store.listHistory(1000);
	}

	/**
	 * Returns store.clearTable on "history"; clearHistory calls this.
	 */
	public boolean hasHistory() {
		return store.clearTable("history");
	}

	/**
	 * Runs only above 100 rows and removes one oldest row per call. A row with a sync id other
	 * than empty or "0" is marked deleted with action 1 queued. Any other row is deleted locally
	 * and its queued actions are dropped.
	 */
	public void trimOverflow() {
		if (store.getSearchCount() <= 100) {
			return;
		}

		SyncWordItem entry = store.getOldestSearch();

		if (null == entry) {
			return;
		}

		String syncId = entry.extra;
		if (!TextUtils.isEmpty(syncId)
				&& !"0".equalsIgnoreCase(syncId)) {
			saveEntry(entry);
		} else {
			store.deleteSearch(entry);
			getHistoryCache().deleteAction(entry.bookmarkId);
		}
	}

	/**
	 * Queues an action with both id and op set to -999 between the two clears; true if either
	 * clear succeeded.
	 */
	public boolean clearStorage() {
		boolean ret = store.clearSearchHistory();
		getHistoryCache().insertAction(-999, -999);
		refreshUi();
		ret |= store.clearInputButtons();
		return ret;
	}

	/**
	 * Both clears always run; true if either one succeeds.
	 */
	public boolean clearAllHistory() {
		boolean ret = false;
		ret |= hasInputHistory();
		ret |= clearStorage();
		return ret;
	}

	/**
	 * Acts only when the settings flag is set, and clears it in both branches. When logged in, the
	 * move is deferred to syncPending(). Otherwise up to 100 input-history rows go through
	 * removeEntry in one transaction, ended only if it began.
	 */
	public void syncOnStart() {
		if (BrowserEngine.getInstance().getSettings().isSyncPending()) {
			if (BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
				// need to sync
				syncPending = true;

				BrowserEngine.getInstance().getSettings().setSyncPending(false);
			} else {
				// move to history table
				List<SyncWordItem> list = store.listInputHistory(true);

				if (null != list && list.size() > 0) {
					boolean suc = store.beginTransaction(true);

					for (int i = 0, size = list.size(); i < size
							&& i < 100; i++) {
						removeEntry(list.get(i));
					}

					if (suc) {
						store.endTransaction(true);
					}
				}

				BrowserEngine.getInstance().getSettings().setSyncPending(false);
			}
		}
	}

	/**
	 * Moves at most 100 rows per call; the transaction is ended only if beginTransaction returned
	 * true.
	 */
	public void syncPending() {
		List<SyncWordItem> list = syncPending ? store.listInputHistory(true)
				: store.readLegacySearch();
		if (null != list && list.size() > 0) {
			boolean suc = store.beginTransaction(true);

			for (int i = 0, size = list.size(); i < size
					&& i < 100; i++) {
				removeEntry(list.get(i));
			}

			if (suc) {
				store.endTransaction(true);
			}
		}
	}

	public void refreshUi() {
		BrowserEngine.getInstance().getAccountManager().scheduleWifiSync();
	}

	public HistoryManager getStore() {
		return store;
	}

	/**
	 * Creates the DAO once and ensures its table at that moment; later calls reuse it.
	 */
	public SearchActionDao getHistoryCache() {
		if (null == historyCache) {
			historyCache = new SearchActionDao();
			historyCache.ensureTable();
		}
		return historyCache;
	}

	/**
	 * Recreates the search table for the new user. The action table is ensured only if the DAO
	 * exists; otherwise getHistoryCache does it on first use.
	 */
	@Override
	public void onUserSwitch(String old, String _new) {
		store.createSearchTable();
		if (null != historyCache) {
			historyCache.ensureTable();
		}
	}

	@Override
	public void shutdown() {
		flushCache(false);
	}

	/**
	 * Writes only the cache's dirty items and does nothing when there are none.
	 */
	public void flushCache(boolean syncNow) {
		long t;

		t = System.currentTimeMillis();

		List<HistoryItem> list = cache.getDirtyItems();

		if (null != list && list.size() > 0) {
			store.addRecentHistory(list, syncNow);
		}
	}

	// Names other parts use for what this class already does.

	public HistoryManager getHistoryManager() {
		return getStore();
	}

	/** Clears the search words and input history. */
	public boolean clearInputHistory() {
		return clearStorage();
	}

	/**
	 * Same as clearInputHistory.
	 */
	public boolean clearInputRecords() {
		return clearStorage();
	}

	/** Clears the browsing history of the history window. */
	public boolean clearHistory() {
		return hasHistory();
	}

	public void init() {
		open();
	}

	/** Reloads the frequent visits from the store and tells the listeners. */
	public void refresh() {
		reloadCache();
		notifyListeners();
	}

	public List<HistoryItem> getTopItems(int total) {
		return getKeywords(total);
	}

	/**
	 * Homepage tabs count, so this is false while tabs are loaded even with no stored keywords.
	 */
	public boolean isEmpty() {
		return !hasKeywords();
	}

	/** Whether there are frequent visits to clear. */
	public boolean isEnabled() {
		return hasKeywords();
	}

	/** false clears the frequent visits, keeping the hidden rows. */
	public void setEnabled(boolean enabled) {
		clearFrequentVisits(enabled);
	}

	public boolean removeBookmark(HistoryItem item) {
		return deleteKeyword(item);
	}

	/** Records a visit in the history window's list. */
	public HistoryItem addRecord(String title, String url) {
		return findKeyword(title, url);
	}

	public SyncWordItem addSearchEntry(String title, String url) {
		return updateHistory(title, url);
	}

	/** A typed search word. */
	public void addSearchHistory(String query) {
		insertHistory(query);
	}

	/** A picked suggestion, with its fields, into the input history. */
	public SyncWordItem addSearchHistory(SyncWordItem item) {
		return insertEntry(item);
	}

	/** The typed search words (true) or the typed addresses (false). */
	public List<SyncWordItem> getInputWords(boolean searchWords) {
		return store.listInputHistory(searchWords);
	}

	/**
	 * A null site, or a URL with no bookmark title, gives false.
	 */
	public boolean isBookmarked(HistoryItem site) {
		return site != null && BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(site.url) != null;
	}

	/** A frequent visit under its current title. */
	public void updateTitle(String title, String url) {
		addHistory(title, url);
	}

	/**
	 * Unlike the seven-argument addEntry, this overload records a frequent visit, not a search
	 * entry.
	 */
	public void addEntry(String title, String url) {
		addHistory(title, url);
	}

	/** Clears the rows kept for private browsing. */
	public void clearTempRecords() {
		clearAll();
	}
}
