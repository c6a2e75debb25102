/*
 * Keeps an in-memory list of history items, and every method locks on that list. addItem folds
 * every entry matching a new item into one merged item and inserts it by visit count, while a
 * matching entry marked deleted blocks the add. addItems appends without sorting. Changes set the
 * dirty flag, and getDirtyItems hands out copies of dirty entries and clears the flag, so each
 * change is reported once.
 */
package com.tencent.mtt.browser.history;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryCache {
	public final String TAG = "HistoryCacheManager";
	private ArrayList<HistoryItem> items = null;

	public HistoryCache() {
		items = new ArrayList<HistoryItem>();
	}

	// 插在第一个未删除且访问次数不大于它的条目之前
	private void insertSorted(HistoryItem item) {
		synchronized (items) {

			// Example: counts [5, 3, 3] with a new count of 3 give sortNum 1, so the item lands
			// before the first 3; a new count of 1 finds none and is appended.
			int sortNum = -1;
			for (int i = 0; i < items.size(); i++) {
				HistoryItem sorted = items.get(i);
				if (sorted != null && !sorted.deleted
						&& sorted.visitCount <= item.visitCount) {
					sortNum = i;
					break;
				}
			}

			// Marks dirty and recomputes hash, so the next getDirtyItems picks the item up.
			item.dirty = true;
			item.hash = HistoryItem.computeKey(item);
			if (sortNum == -1) {
				items.add(item);
			} else {
				items.add(sortNum, item);
			}
		}
	}

	public List<HistoryItem> getRecent(int max) {
		ArrayList<HistoryItem> filtered = new ArrayList<HistoryItem>();
		synchronized (items) {

			int i = 0;

			for (final HistoryItem item : items) {
				if (item == null || item.deleted) {
					continue;
				}

				// Hidden entries are skipped only when their visit count is negative.
				if (item.hidden && item.visitCount < 0) {
					continue;
				}

				i++;
				filtered.add(item);
				// The check follows the add, so a max of 0 or less still returns one entry when
				// any qualifies.
				if (i >= max) {
					break;
				}
			}
		}
		return filtered;
	}

	public synchronized void clearItems() {
		synchronized (items) {
			items.clear();
		}
	}

	public void addItem(HistoryItem newItem) {
		HistoryItem mergedItem = newItem;
		synchronized (items) {
			// A match marked deleted stops the add entirely.
			for (final HistoryItem delItem : items) {
				if (delItem != null && delItem.deleted && delItem.matchesItem(newItem)) {
					return;
				}
			}
			Iterator<HistoryItem> iter = items.iterator();
			while (iter.hasNext()) {
				final HistoryItem curItem = iter.next();
				if (curItem != null) {
					// Every matching entry is folded into one and removed.
					if (curItem.matchesItem(newItem)) {
						mergedItem = HistoryManager.mergeHistoryItems(curItem,
								mergedItem);
						iter.remove();
					}
				}
			}

			// If merging gave null, the original newItem is inserted instead.
			if (mergedItem != null) {
				newItem = mergedItem;
			}
			insertSorted(newItem);
		}
	}

	public void addItems(final List<HistoryItem> newItems) {
		synchronized (items) {
			if (newItems != null && newItems.size() > 0) {
				items.addAll(newItems);
			}
		}
	}

	/**
	 * Returns copies made by the copy constructor and clears dirty on the cached entries, so a
	 * second call returns only entries changed since.
	 */
	public synchronized List<HistoryItem> getDirtyItems() {
		List<HistoryItem> items2 = new ArrayList<HistoryItem>();
		synchronized (items) {
			for (final Object obj : items) {
				if (obj != null && obj instanceof HistoryItem) {
					HistoryItem item = (HistoryItem) obj;
					if (item.dirty) {
						item.dirty = false;
						items2.add(new HistoryItem(item));
					}
				}
			}
		}

		return items2;
	}

	public void decreaseVisit(final HistoryItem curItem) {
		synchronized (items) {
			Iterator<HistoryItem> iter = items.iterator();
			while (iter.hasNext()) {
				HistoryItem item = iter.next();
				if (item == null) {
					continue;
				}

				if (item.matchesItem(curItem)) {
					// A visit count of 1 or less removes the entry; otherwise the count is lowered
					// and the entry marked dirty.
					int timesLeft = item.visitCount - 1;
					if (timesLeft <= 0) {
						iter.remove();
					} else {
						item.dirty = true;
						item.visitCount = timesLeft;
					}
				}
			}
		}
	}

	/**
	 * Entries stay in the list with deleted set, which hides them from getRecent and blocks
	 * re-adding matches in addItem.
	 */
	public void markDeleted(final HistoryItem curItem) {
		synchronized (items) {
			for (final HistoryItem item : items) {
				if (item == null) {
					continue;
				}

				if (item.matchesItem(curItem)) {
					item.dirty = true;
					item.deleted = true;
				}
			}
		}
	}
}
