/*
 * Shows up to six frequently visited sites in three rows of two cells under a title, and keeps a
 * local favicon store in step with them. bindItems fetches the list (HomepageConfig tabs once
 * loaded, otherwise the top six bookmarks), binds each FrequentItemView and shows only as many
 * rows as needed. When any cell changed, it schedules a background cache update. That update
 * lazily loads the uids that already have stored favicons, diffs them against the current uids,
 * then saves favicons for added uids and deletes them for removed ones. cachedUrls is a
 * synchronized set shared by the UI thread and tasks run through runAsync.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.x5webview.WebIconDatabase;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.homepage.nav.NavIconCache;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FastLinkPanel extends SkinLinearLayout
{
    protected static int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a6f);
    protected static int padding = ResourceHelper.getDimensionPixelSize(R.dimen.c1);

    protected static String titleText = ResourceHelper.getStringById(R.string.a5k);
    protected static final int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a77);

    /**
     * The first row holds the title and cells 0 and 1, the second row cells 2 and 3, the third row
     * cells 4 and 5.
     */
    private SkinLinearLayout firstRow, secondRow, thirdRow;
    /**
     * The six cell views in display order; bindItems binds record i to cell i.
     */
    private ArrayList<FrequentItemView> cells = new ArrayList<FrequentItemView>();
    private List<HistoryItem> items = null;

    /**
     * Uids whose favicon is stored on disk. It is synchronized because background tasks write to
     * it, and applyCacheUpdate locks it while iterating.
     */
    Set<String> cachedUrls = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Set once loadCachedUrls has scanned the disk, so later calls skip the scan.
     */
    boolean loaded = false;

    private boolean pending = false;

    private ThemeTextView titleView;

    public FastLinkPanel(Context context)
    {
        super(context);
        this.setFocusable(true);

        initViews(context);
    }

    /**
     * Compare two url sets, return the difference between them
     *
     * @param old old urls set
     * @param now updated urls set
     * @return diffs between the two sets. Entry's key is the url, value could
     *         be: 1 - added; 2 - deleted
     */
    private HashMap<String, Integer> diffUrlSets(Set<String> old, Set<String> now)
    {
        // Example: old {a, b} and now {b, c} give {a: 2, c: 1}, and b is dropped because it is in
        // both. Empty URLs are ignored, and null comes back only when both sets are null.
        if (old == null && now == null)
            return null;

        HashMap<String, Integer> diffs = new HashMap<String, Integer>();
        if (old != null)
        {
            for (String url : old)
            {
                if (StringUtils.isEmpty(url) == false)
                    diffs.put(url, 2);
            }
        }

        if (now != null)
        {
            for (String url : now)
            {
                if (StringUtils.isEmpty(url) == false)
                {
                    if (diffs.containsKey(url))
                        diffs.remove(url);
                    else
                        diffs.put(url, 1);
                }
            }
        }

        return diffs;
    }

    /**
     * Swaps the first row between the title and cells 0 and 1. VISIBLE shows the cells and hides
     * the title; any other value does the reverse. Math.min guards against there being fewer than
     * two cells.
     */
    private void setFirstRowVisibility(int visibility)
    {
        // title gone
        int rowNum = 2;
        rowNum = Math.min(rowNum, cells.size());
        if (visibility == View.VISIBLE)
        {
            titleView.setVisibility(View.GONE);
            for (int i = 0; i < rowNum; i++)
            {
                FrequentItemView subview = cells.get(i);
                if (subview != null)
                    subview.setVisibility(View.VISIBLE);
            }
        }
        // title show
        else
        {
            titleView.setVisibility(View.VISIBLE);
            for (int i = 0; i < rowNum; i++)
            {
                FrequentItemView subview = cells.get(i);
                if (subview != null)
                    subview.setVisibility(View.GONE);
            }
        }
    }

    private void updateCacheEntry(int op, String url)
    {
        // Op codes match diffUrlSets: 1 stores a favicon for a new uid, 2 deletes the favicon of a
        // dropped one.
        if (op == 1)
        {
            // Add
            Bitmap bmp = WebIconDatabase.getInstance().getIconForPageUrl(url);
            // Icons that BitmapUtils.isTransparent flags are treated as missing and are neither
            // stored nor recorded.
            if (bmp != null && BitmapUtils.isTransparent(bmp, 25))
                // Skip the transparent icon
                bmp = null;

            // A uid is recorded only once its favicon is saved. A uid with no usable icon stays
            // out of cachedUrls and comes up as added again at the next diff.
            if (bmp != null)
            {
                cachedUrls.add(url);
                BrowserFileHelper.saveFavicon(url, bmp, "");
            }
        }
        else if (op == 2)
        {
            // Remove
            cachedUrls.remove(url);
            BrowserFileHelper.deleteFavicon(url, "");
        }
        // The op code will never be others...
    }

    /**
     * Each row is headerHeight tall. The title sits in the first row, and six equally weighted
     * cells are added two per row. The panel then starts in title mode, with cells 0 and 1 hidden.
     */
    private void initViews(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);

        int headerHeight = FastLinkPanel.headerHeight;
        // header

        titleView = new ThemeTextView(context);
        titleView.setText(titleText);
        titleView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        titleView.setTextColorId("theme_home_nav_fold_title_desc_text_normal");
        titleView.setClickable(false);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        params.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.cd), 0, 0, 0);
        titleView.setLayoutParams(params);

        firstRow = new SkinLinearLayout(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        this.addView(firstRow, params);
        firstRow.addView(titleView);

        secondRow = new SkinLinearLayout(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        this.addView(secondRow, params);

        thirdRow = new SkinLinearLayout(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        this.addView(thirdRow, params);

        // i of 0 or 1 goes to the first row, 2 or 3 to the second, 4 or 5 to the third; weight 1
        // splits each row evenly.
        for (int i = 0; i < 6; i++)
        {
            FrequentItemView item = new FrequentItemView(getContext(), this);

            item.setFocusable(true);
            params = new LinearLayout.LayoutParams(-1, -1);
            params.weight = 1;
            item.setLayoutParams(params);
            if (i < 2)
            {
                firstRow.addView(item);
            }
            else if (i < 4)
            {
                secondRow.addView(item);
            }
            else
            {
                thirdRow.addView(item);
            }

            cells.add(item);
        }
        
        setFirstRowVisibility(View.GONE);
    }

    /**
     * Posts to RoutineDaemon2; if posting throws, the task runs on a new thread instead.
     */
    private void runAsync(Runnable command)
    {
        try
        {
            RoutineDaemon2.getInstance().post(command);
        }
        catch (Exception e)
        {
            Thread th = new Thread(command);
            th.start();
        }
    }

    /**
     * Gathers the non-empty uids and schedules a cache update; a null list does nothing.
     */
    private void collectUrls(List<HistoryItem> items)
    {
        if (items != null)
        {
            Set<String> urls = new HashSet<String>();
            for (HistoryItem item : items)
            {
                if (item != null)
                {
                    String url = item.uid;
                    if (StringUtils.isEmpty(url) == false)
                        urls.add(url);
                }
            }

            scheduleCacheUpdate(urls);
        }
    }

    /**
     * One-time scan that records each uid for which BrowserFileHelper.hasFavicon finds a stored
     * favicon under that uid and hash. Passing true runs it through runAsync; false runs it on the
     * calling thread.
     */
    private void loadCachedUrls(final boolean async)
    {
        final Runnable load_fn = new Runnable()
        {
            @Override
            public void run()
            {
                if (loaded == false)
                {
                    List<HistoryItem> items = fetchItems();
                    if (items != null)
                    {
                        for (HistoryItem item : items)
                        {
                            if (item != null)
                            {
                                String localName = item.uid;
                                if (StringUtils.isEmpty(localName) == false
                                        && BrowserFileHelper.hasFavicon(localName,
                                        item.hash))
                                    cachedUrls.add(localName);
                            }
                        }
                    }

                    // Set even when fetchItems returned null, so no later call scans again.
                    loaded = true;
                }
            }
        };

        if (async)
        {
            runAsync(load_fn);
        }
        else
        {
            long start = System.currentTimeMillis();
            load_fn.run();
        }
    }

    /**
     * Does nothing unless EngineConfig reports the icon cache enabled. The set is copied so the
     * background task does not see later edits to the caller's set.
     */
    private void scheduleCacheUpdate(Set<String> urls)
    {
        if (EngineConfig.getInstance() != null && EngineConfig.getInstance().isIconCacheEnabled())
        {
            final Set<String> urls1 = new HashSet<String>(urls);
            runAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    applyCacheUpdate(urls1);
                }
            });
        }
    }

    /**
     * Returns null when cells is null, and the argument itself when removing the bookmark fails.
     * On success it refetches the list and returns the last record whose url (compared
     * case-insensitively) no cell shows, or null if every record is shown. It also schedules a
     * cache update for the new list.
     */
    public HistoryItem removeItem(HistoryItem item)
    {
        if (cells == null)
            return null;

        // Load cached urls
        loadCachedUrls(false);

        HistoryItem target = null;
        // Remove the bookmark
        if (BrowserEngine.getInstance().getBookmarkHelper().removeBookmark(item))
        {
            // Records are fetched again after removal, so the search below sees the list without
            // the removed bookmark.
            List<HistoryItem> records = fetchItems();
            int size = 0, sites = 0;

            if (records != null)
                size = records.size();
            sites = cells.size();

            for (int i = 0; i < size; i++)
            {
                item = records.get(i);

                // Check whether any cell already shows this item
                boolean bound = false;
                for (int j = 0; j < sites; j++)
                {
                    FrequentItemView cell = cells.get(j);
                    HistoryItem cell_item = cell.item;
                    // The cell has binded the history item
                    if (cell_item != null
                            && item.url.equalsIgnoreCase(cell_item.url))
                    {
                        bound = true;
                        break;
                    }
                }

                // Keep the last item that no cell shows yet
                if (!bound)
                    target = item;
            }

            collectUrls(records);
            return target;
        }

        return item;
    }

    /**
     * Builds the views only when no cells exist; otherwise it does nothing.
     */
    public void ensureViews()
    {
        if (cells == null || cells.size() <= 0)
            initViews(getContext());
    }

    /**
     * The disk scan runs synchronously first, so the diff starts from what is really stored; after
     * the first call the scan is skipped. The diff is taken while holding the set's lock because
     * it iterates the set, and each change is then applied outside the lock.
     */
    void applyCacheUpdate(Set<String> urls)
    {
        loadCachedUrls(false);

        // Apply any changes
        HashMap<String, Integer> diffs;
        synchronized (cachedUrls)
        {
            diffs = diffUrlSets(cachedUrls, urls);
        }
        if (diffs != null && diffs.size() > 0)
        {
            for (Map.Entry<String, Integer> entry : diffs.entrySet())
            {
                if (entry != null)
                {
                    String url = entry.getKey();
                    int op = entry.getValue()
                            .intValue();
                    updateCacheEntry(op, url);
                }
            }
        }
    }

    /**
     * Get the item icon.
     *
     * @param item The target history item
     * @return The icon bitmap
     */
    public Bitmap getIcon(HistoryItem item)
    {
        // A null item, or one with neither uid nor url, gets the default icon. Novel URLs get a
        // shared launcher icon scaled to iconSize. Anything else comes from NavIconCache, with a
        // fallback to the stored favicon only while that cache is not ready. Any exception or
        // OutOfMemoryError also falls back to the default icon.
        if (item == null)
            return FrequentItemView.defaultIcon;

        // Get the unique id
        String url = item.uid;
        if (TextUtils.isEmpty(url))
            // The uid is empty, use url instead
            url = item.url;

        if (TextUtils.isEmpty(url))
            return FrequentItemView.defaultIcon;

        Bitmap icon = null;
        if (url.startsWith("qb://ext/novel"))
        {
            // Novel icon
            icon = FrequentItemView.cachedIcon;
            // The scaled novel icon is cached on FrequentItemView and rebuilt only when missing or
            // recycled.
            if (icon == null || icon.isRecycled())
            {
                icon = ResourceHelper.getSizedBitmap(com.tencent.mtt.R.drawable.novel_launcher_icon,
                        FrequentItemView.iconSize, FrequentItemView.iconSize);
                FrequentItemView.cachedIcon = icon;
            }

            return icon;
        }

        try
        {
            NavIconCache data = BrowserEngine.getInstance().getHomepageDataManager();
            icon = data.loadIconBitmap(url, true);

            if (icon == null && data.isReady == false)
                // Try to load the favicon directly...
                icon = BrowserFileHelper.loadFavicon(url, item.hash);
        }
        catch (Exception | OutOfMemoryError e)
        {
            // Loading failed, give up...
            icon = null;
        }

        if (icon == null)
            return FrequentItemView.defaultIcon;

        return icon;
    }

    /**
     * Bind the views with data
     */
    public boolean bindItems()
    {
        List<HistoryItem> records = fetchItems();
        int size = 0;
        if (records != null)
            size = records.size();

        items = records;
        ensureViews();

        boolean updated = false;
        Set<String> urls = new HashSet<String>();
        int sites = 0;

        sites = cells.size();
        for (int i = 0; i < sites; i++)
        {
            FrequentItemView cell = cells.get(i);
            boolean status = false;
            // Cells past the end of the list are bound to null.
            if (i < size)
            {
                HistoryItem item = records.get(i);
                // Collect the uid for prefetching
                status = cell.bindItem(item);

                if (item != null)
                {
                    String urlString = item.uid;
                    if (StringUtils.isEmpty(urlString) == false)
                        urls.add(urlString);
                }
            }
            else
            {
                status = cell.bindItem((HistoryItem) null);
            }

            updated |= status;
        }

        // Rows follow the count. With 0 items only the first row shows, in title mode. With 1–2
        // the first row shows its cells; with 3–4, for example, the first two rows show and the
        // third is gone; with 5 or more all three show.
        if (size == 0)
        {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.GONE);
            thirdRow.setVisibility(View.GONE);
            setFirstRowVisibility(View.GONE);
        }
        else if (size <= 2)
        {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.GONE);
            thirdRow.setVisibility(View.GONE);
            setFirstRowVisibility(View.VISIBLE);
        }
        else if (size <= 4)
        {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);
            thirdRow.setVisibility(View.GONE);
            setFirstRowVisibility(View.VISIBLE);
        }
        else
        {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);
            thirdRow.setVisibility(View.VISIBLE);
            setFirstRowVisibility(View.VISIBLE);
        }


        // Cache work and relayout happen only when a cell actually changed.
        if (updated == true)
        {
            scheduleCacheUpdate(urls);
            requestLayout();
        }

        return updated;
    }

    /**
     * Returns the list last bound by bindItems(), or null before the first bind.
     */
    public List<HistoryItem> getItems()
    {
        return items;
    }

    /**
     * Fetch the items to show
     */
    public List<HistoryItem> fetchItems()
    {
        // Once HomepageConfig has loaded, its tabs list is used as is, and bindItems binds only as
        // many entries as there are cells.
        boolean isLoaded = HomepageConfig.getInstance()
                .isLoaded();
        if (isLoaded)
            return HomepageConfig.getInstance().tabs;
        else
            return BrowserEngine.getInstance().getBookmarkHelper()
                    .getTopItems(6);
    }

    /**
     * Runs the cache update on the calling thread, without the enabled check that
     * scheduleCacheUpdate makes. Exceptions are swallowed, and a null list does nothing.
     */
    public void refreshCache()
    {
        Set<String> urls = new HashSet<String>();
        List<HistoryItem> records = fetchItems();

        if (records != null)
        {
            for (HistoryItem item : records)
            {
                if (item != null)
                {
                    String url = item.uid;
                    if (StringUtils.isEmpty(url) == false)
                        urls.add(url);
                }
            }

            try
            {
                applyCacheUpdate(urls);
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
    }
}
