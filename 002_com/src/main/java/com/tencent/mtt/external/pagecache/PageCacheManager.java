/*
 * Keeps a per-tab history of items that carry a cost, and shares a cost budget among them; items
 * outside the budget get Integer.MAX_VALUE as their cost. The singleton registers a PageObserver
 * with the tab manager, so histories are created and dropped as tabs switch, attach and detach.
 * addItem records an item in a tab's history the way browser navigation would, then calls
 * trimCache. trimCache collects the items of the other tabs first and the current tab's items
 * last, and spends the budget from the end of that list. Memory pressure, reported through
 * onMemoryLevel or detected by isMemoryLow, shrinks the budget.
 */
package com.tencent.mtt.external.pagecache;

import android.os.Debug;

import com.tencent.mtt.base.utils.DeviceInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageObserver;
import com.tencent.mtt.browser.toolbar2.TabManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;

public class PageCacheManager {

    class TabHistory {
		public final LinkedList<CostedItem> items = new LinkedList<CostedItem>();
		public int currentIndex = -1;
		
		/**
		 * Orders items so the current one is last and the others come before it by growing
		 * distance. Example: with items A,B,C,D and currentIndex 1, the result is D,C,A,B.
		 * trimCache then keeps B, A and C first.
		 */
		public List<CostedItem> getVisibleItems() {
			final LinkedList<CostedItem> result = new LinkedList<CostedItem>();
			if (currentIndex < 0) {
				result.addAll(items);
			} else {
				int posNext = currentIndex;
				int posBack = currentIndex - 1;
				while (posNext < items.size() || posBack >= 0) {
					if (posNext < items.size()) {
						result.addFirst(items.get(posNext));
					}
					if (posBack >= 0 && posBack < items.size()) {
						result.addFirst(items.get(posBack));
					}
					posNext++;
					posBack--;
				}
			}
			return result;
		}
	}

	public interface CostedItem {
		int getCost();
		void setCost(int cost);
	}

	class TabSwitchListener implements PageObserver {

		@Override
		public void onPageAttached(BrowserTab tab) {
			// An attached tab loses its history, along with every item in it.
			tabCaches.remove(tab);
		}

		@Override
		public void onPageSwitched(BrowserTab tab, boolean byClick) {
			// Any existing history is replaced by an empty one, then the remaining items are
			// trimmed to the full budget.
			tabCaches.put(tab, new TabHistory());
			trimCache(null, getCacheBudget());
		}

		@Override
		public void onPageDetached(BrowserTab tab) {
			if (!tabCaches.containsKey(tab)) {
				tabCaches.put(tab, new TabHistory());
			}
		}

	}

    /**
     * Slot 0 is the upper threshold and slot 1 the lower one; both are computed once, on first
     * use.
     */
    final static long[] memThresholds = new long[3];

	static PageCacheManager instance = null;
	final Map<BrowserTab, TabHistory> tabCaches = new HashMap<BrowserTab, TabHistory>();
	final Map<CostedItem, BrowserTab> itemTabs = new HashMap<CostedItem, BrowserTab>();

	final TabSwitchListener tabListener = new TabSwitchListener();
	/**
	 * Registers the listener and seeds a history for the current tab, so the tab manager must
	 * already be available when getInstance is first called.
	 */
	private PageCacheManager() {
		final TabManager tabManager = BrowserEngine.getInstance().getTabManager();
		tabManager.addTabListener(tabListener);
		tabCaches.put(tabManager.getCurrentTab(), new TabHistory());
	}

	/**
	 * Levels below 0 or at 60 and above trim the cache to a budget of 1. Nothing happens if the
	 * singleton has not been created.
	 */
	public static void onMemoryLevel(int level) {
		if (level < 0 || level >= 60) {
			if (instance != null) {
				instance.trimCache(null, 1);
			}
		}
	}
	
    static boolean isMemoryLow() {
		final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		boolean result = false;
		int memory = (int) (memInfo.nativePss + memInfo.otherPss);
		// slot 2 holds the last state and selects the upper or the lower threshold
		final long thrPos = memThresholds[2];
		// Example: a total memory of 2000000 gives an upper threshold of 500000 and a lower one of
		// 475000. Once usage reaches the upper value, it counts as low until it falls below the
		// lower value.
		if (memThresholds[0] == 0) {
			memThresholds[0] = DeviceInfo.getInstance().getTotalMemory() * 25 / 100;
			memThresholds[1] = memThresholds[0] * 95 / 100;
		}
		if (memory >= memThresholds[(int)thrPos]) {
			memThresholds[2] = 1;
		} else {
			memThresholds[2] = 0;
		}
		result = memThresholds[2] == 1; 
		return result;
	}
    
	static int getCacheBudget() {
		// Example: with 3 tabs open the budget is 10.
		return (int) (12 + 1 - BrowserEngine.getInstance().getTabManager().getTabCount()); 
	}

	public static PageCacheManager getInstance() {
		if (instance == null) {
			instance = new PageCacheManager();
		}
		return instance;
	}

	/**
	 * If the removed item was current, the previous item becomes current. An emptied history goes
	 * back to -1. Removing an item before the current one keeps the same item current.
	 */
	public void removeItem(CostedItem item) {
		final BrowserTab tab = itemTabs.get(item);
		if (tab != null) {
			// The mapping is removed even when the item is not found in the history.
			itemTabs.remove(item);
			final TabHistory history = tabCaches.get(tab);
			final int pos = history == null ? -1 : history.items.indexOf(item);
			if (pos < 0 || pos >= history.items.size()) {
				return;
			}
			history.items.remove(pos);
			
			if (history.currentIndex == pos) {
				if (history.items.isEmpty()) {
					history.currentIndex = -1;
				} else {
					history.currentIndex = Math.max(0, pos - 1);
				}
			} else if (history.currentIndex > pos) {
				history.currentIndex--;
			}
		}
	}

	public void addItem(CostedItem item, int cost) {
		// An item already known stays with its original tab, even if another tab is now current.
		BrowserTab tab = itemTabs.get(item);
		if (tab == null) {
			tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
		}
		if (tab == null) {
			return;
		}
		final TabHistory history = tabCaches.get(tab);
		if (history == null) {
			return;
		}
		itemTabs.put(item, tab);
		final int pos = history.items.indexOf(item);
		// Re-adding an item that is already in the history only moves the current position to it,
		// as back or forward navigation does.
		if (pos >= 0 && pos < history.items.size()) {
			history.currentIndex = pos;
		} else {
			// Otherwise entries after the current one are dropped before the new item is appended.
			// Example: A,B,C with current 0, then adding D, gives A,D with current 1.
			while (history.items.size() > Math.max(0, history.currentIndex + 1)) {
				history.items.removeLast();
			}
			history.items.addLast(item);
			history.currentIndex = history.items.size() - 1;
		}
		trimCache(item, cost);
	}

	void trimCache(CostedItem current, int currentCost) {
		final LinkedList<CostedItem> items = collectItems();
		if (current != null) {
			items.remove(current);
		}
		if (items.isEmpty()) {
			return;
		}
		final int budget = getCacheBudget();
		// On a tab switch or a memory trim, currentCost is the whole budget; after an add, the new
		// item's cost is taken from the budget first.
		int availableCost = currentCost;

		if (current != null) {
			availableCost = budget - currentCost;
		}
		// under memory pressure keep at most one unit, or none when a new item was added
		final int minCost = current == null ? 1 : 0;
		int cost = availableCost;
		if (cost > minCost && isMemoryLow()) {
			cost = minCost;
		}
		while (cost > 0 && !items.isEmpty()) {
			CostedItem limitItem = null;
			try {
				limitItem = items.removeLast();
			} catch (NoSuchElementException e) {
				break;
			}
			// Example: 6 left to spend and items of cost 3 then 5 taken from the end. After the
			// second item the balance is -2, so that item's cost becomes 2 and the loop stops.
			cost -= limitItem.getCost();
			if (cost < 0) {
				limitItem.setCost(-cost);
			}
		}
		// Every item the budget did not reach is given cost Integer.MAX_VALUE.
		final Iterator<CostedItem> itK = items.iterator();
		while (itK.hasNext()) {
			itK.next().setCost(Integer.MAX_VALUE);
		}
	}

	LinkedList<CostedItem> collectItems() {
		final LinkedList<CostedItem> items = new LinkedList<CostedItem>();
		final BrowserTab curTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
		final Iterator<Entry<BrowserTab, TabHistory>> it = tabCaches.entrySet().iterator();
		while (it.hasNext()) {
			final Entry<BrowserTab, TabHistory> pair = it.next();
			// The current tab is skipped here and appended at the end, so trimCache reaches its
			// items first.
			if (pair.getKey() != curTab) {
				final TabHistory tabh = pair.getValue();
				items.addAll(tabh.getVisibleItems());
			}
		}
		if (curTab != null) {
			final TabHistory ownHistory = tabCaches.get(curTab);
			if (ownHistory != null) {
				final List<CostedItem> visible = ownHistory.getVisibleItems();
				items.addAll(visible);
			}
		}
		return items;
	}
}
