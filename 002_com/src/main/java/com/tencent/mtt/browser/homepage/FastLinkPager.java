/*
 * Supplies fast-link items for an absolute index range. It reads first from a LinkStatistics
 * snapshot loaded in the constructor and falls back to the SnapshotManager when that snapshot does
 * not cover the range. Requests either run on the caller's thread or as a LoadTask on TaskManager,
 * and results go back through PageCallback. Loading can also fill each item's icon. getCount
 * returns a visible count that updatePageIndex refreshes.
 */
package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.LinkStatistics;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;

public class FastLinkPager
{
    private static final String TAG = FastLinkPager.class.getSimpleName();
    private LinkStatistics siteData;
    /**
     * Result of siteData.load(). While false, getItemsInRange returns null, so every request goes
     * to the SnapshotManager. setDataReady can change it later.
     */
    private boolean dataReady;
    /**
     * Holds a visible item count, not a page number; getCount returns it.
     */
    private int currentPage;

    public FastLinkPager()
    {
        siteData = null;
        dataReady = false;
        currentPage = 0;
        siteData = new LinkStatistics();
        dataReady = siteData.load();
        updatePageIndex();
    }

    /**
     * Same as the six-argument form with noCache true, so icons are loaded.
     */
    public PageLoader load(int first, int end, int step, PageCallback cb, int ignore)
    {
        return load(first, end, step, cb, ignore, true);
    }

    /**
     * Creates the PageLoader, sets its position from ignore and starts it before returning it to
     * the caller.
     */
    public PageLoader load(int first, int end, int step, PageCallback cb, int ignore, boolean noCache)
    {
        PageLoader loader = new PageLoader(this, first, end, step, cb, noCache);
        loader.setPosition(ignore);
        loader.load();

        return loader;
    }

    /**
     * The stored list starts at absolute index columns * page * rows. Example:
     * page 2, rows 4, columns 3 gives 24; with 10 items it covers 24..33, so
     * 26..30 returns data[2..6]. Returns null when data is not ready or empty, or when the range
     * is not fully covered. Null entries are skipped, so the list can be shorter than the range.
     */
    ArrayList<AccountInfo2> getItemsInRange(int first, int end)
    {
        ArrayList<AccountInfo2> items = null;

        if (!dataReady)
            return items;

        LinkStatistics stats = siteData;

        if (stats == null || stats.items == null || stats.items.size() < 1)
            return items;

        ArrayList<AccountInfo2> data = stats.items;
        int itemCount = data != null ? data.size() : 0;
        int stepSize = stats.page * stats.rows;
        int startClick = stats.columns * stepSize;

        // The whole range must fall inside the stored block, or the method returns null and the
        // caller falls back.
        if (first >= startClick && end <= startClick + itemCount - 1)
        {
            items = new ArrayList<AccountInfo2>();

            for (int i = first; i <= end; ++i)
            {
                AccountInfo2 item = data.get(i - startClick);
                if (item != null)
                    items.add(item);
            }
        }

        return items;
    }

    public ArrayList<AccountInfo2> requestPage(int first, int end, PageCallback cb, boolean sync)
    {
        return requestPageWithFlag(first, end, cb, sync, true);
    }

    /**
     * With sync, the items load now and onPageLoaded gets async false even when items is null.
     * Otherwise a LoadTask is queued and null is returned at once; the results arrive later
     * through cb.
     */
    public ArrayList<AccountInfo2> requestPageWithFlag(int first, int end, PageCallback cb, boolean sync, boolean noCache)
    {
        ArrayList<AccountInfo2> items = null;

        if (sync)
        {
            items = loadPageItems(first, end, noCache);
            if (cb != null)
                cb.onPageLoaded(items, first, end, !sync);
        }
        else
        {
            LoadTask task = new LoadTask(first, end, cb, noCache);
            TaskManager.getInstance().execute(task);
        }

        return items;
    }

    /**
     * Statistics first, then the snapshot's findBetween. Despite its name, noCache true means
     * every returned item's icon is replaced with a freshly loaded bitmap.
     */
    ArrayList<AccountInfo2> loadPageItems(int first, int end, boolean noCache)
    {
        System.currentTimeMillis();
        ArrayList<AccountInfo2> items = getItemsInRange(first, end);

        if (items == null)
            items = BrowserEngine.getInstance().getSnapshotManager().findBetween(first, end);

        if (items != null && noCache)
        {
            AccountIconCache cache = AccountIconCache.getInstance();
            for (AccountInfo2 info : items)
                info.icon = cache.loadBitmap(info);
        }

        return items;
    }

    /**
     * Uses visibleCount when statistics are ready, otherwise the snapshot's visible count.
     */
    public void updatePageIndex()
    {
        // Uses the statistics' visibleCount when they are ready, otherwise the snapshot's visible
        // count. peekInstance must return an instance here.
        if (dataReady && siteData != null)
            currentPage = siteData.visibleCount;
        else
            currentPage = SnapshotManager.peekInstance().countVisible();
    }

    public void setDataReady(boolean ready)
    {
        dataReady = ready;
    }

    public String getSavedStatistics()
    {
        return siteData != null ? siteData.serialize() : null;
    }

    public int getCount()
    {
        return currentPage;
    }

    /**
     * Runs loadPageItems on TaskManager and reports the outcome to its callback.
     */
    private class LoadTask extends NetTask
    {
        private int start;
        private int end;
        private PageCallback callback;
        private boolean withIcons;
        private boolean cancelled;

        public LoadTask(int first, int end, PageCallback cb, boolean noCache)
        {
            super();

            start = -1;
            FastLinkPager.LoadTask.this.end = -1;
            callback = null;
            withIcons = true;
            cancelled = false;

            start = first;
            FastLinkPager.LoadTask.this.end = end;
            callback = cb;
            withIcons = noCache;
        }

        @Override
        public void cancel()
        {
            // Only checked when run starts; a load already under way completes and reports
            // normally.
            cancelled = true;
        }

        @Override
        public void run()
        {
            ArrayList<AccountInfo2> items = null;
            // A cancelled task still reports completion, with no items.
            boolean ok = true;

            if (!cancelled)
            {
                items = loadPageItems(start, end, withIcons);
                // An empty or null result counts as failure and is reported through onLoadFailed
                // with code 2.
                ok = items != null && items.size() >= 1;
            }

            if (callback != null)
            {
                if (ok)
                    callback.onPageLoaded(items, start, end, true);
                else
                    callback.onLoadFailed(2, start, end);
            }
        }
    }

    /**
     * Callers get results through onPageLoaded or onLoadFailed with the requested first and end
     * indexes.
     */
    public static interface PageCallback
    {
        void onPageLoaded(ArrayList<AccountInfo2> items, int first, int end, boolean async);

        void onPageChanged(int page, boolean refresh);

        void onLoadFailed(int error, int first, int end);
    }
}
