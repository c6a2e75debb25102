/*
 * Keeps the list of search engines, tracks which one is current, and holds per-search tip state.
 * The engine list comes from a cached server response through SearchItemCache, or from resource
 * arrays if that cache is empty, and getSearchItems loads it lazily. The current engine's key is
 * stored in PublicSettings and checked against that list on every read, so a stale key falls back
 * to the first item. A search encodes the query, appends it to the current item's title, which
 * serves as the URL prefix, and opens the result through BrowserEngine. Engine changes reach
 * registered listeners through a main-looper Handler that merges repeated notifications into one
 * message.
 */
package com.tencent.mtt.browser.setting;

import MTT.NativeTipsRsp;
import MTT.SearchItemRsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.engine.EngineConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchEngineManager2 {
    /**
     * Static and set only by reloadSearchItems, so extractQuery's prefix matching starts once any
     * instance has loaded the list.
     */
    private static boolean loaded = false;
    /**
     * An engine key that applySetting holds until restorePendingQuery writes it into the settings.
     */
    private String pendingQuery = null;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Keyed by the full search URL (prefix plus encoded query), as recordTip stores it, not by the
     * raw query.
     */
    private HashMap<String, TipsInfo> tipsByKeyword = new HashMap<String, TipsInfo>();
    private NativeTipsLoader tipStore = new NativeTipsLoader();
    /**
     * Null until the first getSearchItems call; updateSearchItems refreshes it only once it has
     * been loaded.
     */
    private ArrayList<SearchEngineItem> searchItems;
    /**
     * Bound to the main looper, so listeners run on the UI thread whichever thread calls
     * notifyListeners.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    SearchEngineManager2.this.dispatchListeners();
                    break;
            }
        }
    };

    /**
     * When the page controller is restoring a task, a key saved earlier by applySetting type 1 or
     * 3 is applied now.
     */
    public SearchEngineManager2() {
        if (BrowserEngine.getInstance().getPageController().shouldRestoreTask())
            loadSavedQuery();
    }

    /**
     * The three arrays are read in step by index. The loop is bounded by the first array, so the
     * other two must be at least as long or indexing throws.
     */
    private ArrayList<SearchEngineItem> createDefaultItems() {
        ArrayList<SearchEngineItem> items = new ArrayList<SearchEngineItem>();
        String[] soIDs = ResourceHelper.getStringArray(R.array.ah);
        String[] soNames = ResourceHelper.getStringArray(R.array.ai);
        String[] pkNames = ResourceHelper.getStringArray(R.array.al);
        for( int i = 0; i < soIDs.length; i++) {
            SearchEngineItem item = new SearchEngineItem(soIDs[i], soNames[i], pkNames[i]);
            item.pageKey = pkNames[i];
            items.add(item);
        }
        return items;
    }

    /**
     * Returns whatever is available now: the cached file's bitmap, or else the bundled asset for
     * pageKey. A background download that fills the cache may also start, and the result does not
     * wait for it.
     */
    public static Bitmap loadIcon(SearchEngineItem item) {

        if (null == item)
            return null;

        Bitmap bmp = loadCachedIcon(item);
        if (null == bmp) { // has no cache file
             bmp = loadEngineIcon(item.pageKey);
            // download icon.
            final File file = getIconFile(item);
            // A null file means the item has no url. An existing file that failed to decode is not
            // downloaded again.
            if (null == file || file.exists())
                return bmp;

            final String url = item.url;

            if (TextUtils.isEmpty(url))
                return bmp;

            HttpFetchTask task = new HttpFetchTask(url, new DefaultTaskListener() {
                @Override
                public void onTaskCompleted(NetTask task) {
                    // The saved bytes are only picked up by loadCachedIcon on a later call, and no
                    // listener is told when they arrive.
                    byte[] data = ((HttpFetchTask) task).getResponseBytes();
                    FileUtils.save(file, data);
                }
            });

            TaskManager.getInstance().execute(task);

        }
        return  bmp;
    }

    /**
     * Any decode failure, OutOfMemoryError included, gives null instead of throwing, and the
     * stream is closed in every case.
     */
    public static Bitmap loadCachedIcon(SearchEngineItem item) {
        if (null == item || TextUtils.isEmpty(item.url))
            return null;

        File file = getIconFile(item);
        if (file == null || !file.exists())
            return null;

        Bitmap bmp = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            // nothing
        } catch (OutOfMemoryError e) {
            // nothing
        } finally {
            try {
                if (null != stream)
                    stream.close();
            } catch (IOException e1) {
                // nothing
            }
        }
        return bmp;
    }

    /**
     * Duplicates are ignored, so each listener gets one callback per dispatch.
     */
    public void addListener(Listener listener) {
        if (listeners != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * Type 0 holds the key as pending and type 1 stores it in the reset setting, both only if no
     * reset has been applied yet. Types 2 and 3 do the same without that check and also clear the
     * reset flag. Any other type does nothing.
     */
    public void applySetting(int tabWindowViewId, String query, int type) {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        if (type == 0) {
            if (!settings.isSearchEngineIsReset0())
                pendingQuery = query;
        }
        else if (type == 1) {
            if (!settings.isSearchEngineIsReset0())
                settings.setSearchEngineUpdataVerReset(query);
        }
        else if (type == 2) {
            pendingQuery = query;
            settings.setSearchEngineIsReset0(false);
        }
        else if (type == 3) {
            settings.setSearchEngineUpdataVerReset(query);
            settings.setSearchEngineIsReset0(false);
        }
    }

    /**
     * The stored value is either "key" or "x&key". For example "3&engine-a" splits into two parts
     * and applies "engine-a". Three or more parts leave the query empty, so nothing is applied,
     * but the value is still cleared and the flag set. Any exception is swallowed.
     */
    private void loadSavedQuery() {
        try {
            PublicSettings settings = BrowserEngine.getInstance().getSettings();
            String source = settings.getSearchEngineUpdataVerReset();
            if (!TextUtils.isEmpty(source)) {
                String[] ver = source.split("&");
                String query = "";
                if (ver.length == 1)
                    query = ver[0];
                else if (ver.length == 2)
                    query = ver[1];

                if (!TextUtils.isEmpty(query))
                    saveDefaultQuery(query);

                // Clearing the value and setting the flag makes this a one-time step until
                // applySetting stores a key again.
                settings.setSearchEngineUpdataVerReset("");
                settings.setSearchEngineIsReset0(true);
            }
        } catch (Throwable e) {}
    }

    /**
     * After it sets the checked flag, later calls return at once until that flag is cleared. When
     * the current key differs from the first item, which getCurrentKey treats as the fallback, the
     * engine is marked as changed.
     */
    public void checkDefaultEngine() {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        if (settings.isSearchEngineHasChangedCheckedV5())
            return;

        if (settings.isSearchEngineHasChangedV51())
            return;

        ArrayList<SearchEngineItem> items = getSearchItems();
        if(items != null && items.size() > 0 && !items.get(0).pageKey.equalsIgnoreCase(getCurrentKey()))
            settings.setSearchEngineHasChangedV51(true);

        settings.setSearchEngineHasChangedCheckedV5(true);
    }

    /**
     * Returns null while the changed flag is unset, so callers show no engine icon in that state.
     */
    public Bitmap getCurrentIcon() {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        if (!settings.isSearchEngineHasChangedV51())
            return null;

        SearchEngineItem item = getCurrentItem();
        return loadIcon(item);
    }

    /**
     * Matches pageKey case-insensitively and returns null when the list is empty or nothing
     * matches.
     */
    public SearchEngineItem getCurrentItem() {
        String currentKey = getCurrentKey();
        ArrayList<SearchEngineItem> items = getSearchItems();
        if (items != null && items.size() > 0) {
            for (SearchEngineItem item : items) {
                if (item != null && item.pageKey.equalsIgnoreCase(currentKey))
                    return item;
            }
        }
        return null;
    }

    /**
     * The value returned as the name is the item's id field. Returns "" when nothing matches.
     */
    public String getCurrentName() {
        String currentKey = getCurrentKey();
        ArrayList<SearchEngineItem> items = getSearchItems();
        if (items != null && items.size() > 0) {
            for (SearchEngineItem item : items) {
                if (item != null && item.pageKey.equalsIgnoreCase(currentKey))
                    return item.id;
            }
        }
        return "";
    }

    /**
     * The item's title field holds the URL prefix that queries are appended to. This method shares
     * the instance lock with reloadSearchItems.
     */
    public synchronized String getCurrentSearchPrefix() {
        String currentKey = getCurrentKey();
        ArrayList<SearchEngineItem> items = getSearchItems();
        if (items != null && items.size() > 0) {
            for (SearchEngineItem item : items) {
                if (item != null && item.pageKey.equalsIgnoreCase(currentKey))
                    return item.title;
            }
        }

        return "";
    }

    /**
     * The address that searches query with the current engine: its search prefix followed by the
     * encoded query, as submitSearch builds it. Without a prefix the query itself is returned.
     */
    public String getUrl(String query) {
        String prefix = getCurrentSearchPrefix();
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(query))
            return query;
        return prefix + encodeQuery(query);
    }

    public TipsInfo getTipsInfo(String query)
    {
        // The argument must be the full search URL that recordTip used as the key, not the bare
        // query.
        return tipsByKeyword.get(query);
    }

    /**
     * An empty list counts as not loaded, so every call reloads until a non-empty list exists.
     */
    public ArrayList<SearchEngineItem> getSearchItems() {
        if (searchItems == null || searchItems.size() == 0) {
            reloadSearchItems();
        }
        return searchItems;
    }

    public static File getIconFile(SearchEngineItem item) {
        if (item == null || TextUtils.isEmpty(item.url))
            return null;
        // The file name is the url's hashCode. For example, a hash of -12345 gives "-12345.png",
        // so two urls with equal hashes share a file.
        return new File(BrowserFileHelper.getSearchDir(), item.url.hashCode() + ".png");
    }

    /**
     * First tries the host's known query parameters in order and returns the first decoded value
     * that is printable. Failing that, and once a list has been loaded, it strips a matching
     * engine prefix: prefix + "a%20b" gives "a b".
     */
    public String extractQuery(String url_) {

        if( TextUtils.isEmpty(url_) ) {
            return "";
        }

        String ret = "";

        ArrayList<String> keyList = getQueryParamNames(UrlUtils.getHost(url_));
        if( keyList != null && keyList.size() > 0 ) {

            String value = null;
            for(String key : keyList) {
                value = UrlUtils.getUrlParamValue(url_, key);
                if( !TextUtils.isEmpty(value) ) {
                    ret = UrlUtils.decode(value);
                    if( StringUtils.isCanPrintString(ret) )
                        return ret;
                }
            }
        }

        if (loaded) {
            ArrayList<SearchEngineItem> items = getSearchItems();
            if (items != null && items.size() > 0) {
                for (SearchEngineItem item : items) {
                    if (item != null && !TextUtils.isEmpty(item.title) && url_.startsWith(item.title)) {
                        // replace removes every occurrence of the prefix in the address, not only
                        // the leading one.
                        String result = url_.replace(item.title, "");
                        return UrlUtils.decode(result);
                    }
                }
            }
            return "";
        }

        return "";
    }

    /**
     * Hosts are compared case-insensitively. An unknown host gives an empty list, so extractQuery
     * goes straight to prefix matching.
     */
    private ArrayList<String> getQueryParamNames(String host) {
        ArrayList<String> paramNames = new ArrayList<String>();

        if (host.equalsIgnoreCase("www.baidu.com") || host.equalsIgnoreCase("m.baidu.com") || host.equalsIgnoreCase("wap.baidu.com")) {
            paramNames.add("word");
            paramNames.add("wd");
        } else if (host.equalsIgnoreCase("www.sogou.com") || host.equalsIgnoreCase("m.sogou.com") || host.equalsIgnoreCase("wap.sogou.com")) {
            paramNames.add("keyword");
            paramNames.add("ikt");
        } else if (host.equalsIgnoreCase("www.soso.com") || host.equalsIgnoreCase("m.soso.com")) {
            paramNames.add("ikt");
            paramNames.add("query");
        } else if (host.equalsIgnoreCase("www.google.com.cn") || host.equalsIgnoreCase("www.google.com.hk")) {
            paramNames.add("q");
        } else if (host.equalsIgnoreCase("wap.easou.com")) {
            paramNames.add("q");
        }

        return paramNames;
    }

    public static void noop() {}

    /**
     * A non-empty cached server response wins over the resource defaults. This runs under the same
     * lock as getCurrentSearchPrefix.
     */
    public void reloadSearchItems() {
        synchronized (this) {
            ArrayList<SearchEngineItem> items = null;
            SearchItemRsp rsp = SearchItemCache.readCache();
            if (!SearchItemCache.isEmpty(rsp))
                items = SearchItemCache.toSearchItems(rsp);
            searchItems = items == null ? createDefaultItems() : items;
            loaded = true;
        }
    }

    /**
     * A record whose tipText is empty counts as having no tips. recordTip depends on this: a
     * search repeated before the response arrives requests again and replaces the record.
     */
    public boolean hasTips(String query) {
        TipsInfo info = tipsByKeyword.get(query);
        return info == null ? false : !TextUtils.isEmpty(info.tipText);
    }

    /**
     * The saved key is returned in its stored case only if some item matches it
     * case-insensitively. Otherwise the first item's key is returned, and an empty list gives "".
     */
    public String getCurrentKey(){
        String savedKey =  BrowserEngine.getInstance().getSettings().getSearchEngineName("");
        ArrayList<SearchEngineItem> items = getSearchItems();
        if (null != items && items.size() > 0) {
            boolean validEngine = false;
            for (SearchEngineItem item : items) {
                if (item == null || TextUtils.isEmpty(item.pageKey))
                    continue;
                if (item.pageKey.equalsIgnoreCase(savedKey))
                    validEngine = true;
            }
            return validEngine ? savedKey : items.get(0).pageKey;
        }
        return "";
    }

    /**
     * pendingQuery is cleared even when applying it throws, so it is tried only once.
     */
    public void restorePendingQuery()
    {
        try {
            if(!TextUtils.isEmpty(pendingQuery)) {
                saveDefaultQuery(pendingQuery);
                BrowserEngine.getInstance().getSettings().setSearchEngineIsReset0(true);
            }
        } catch (Exception e) {
        }
        pendingQuery = null;
    }

    /**
     * The asset name uses the part of the key before the first "-". For example "alpha-wap" gives
     * "searchengine_icon/icon_alpha.png". A missing asset yields null.
     */
    private static Bitmap loadEngineIcon(String key) {

        Bitmap iconBitmap = null;

        if (!TextUtils.isEmpty(key)) {

            try {
                String iconPath = "searchengine_icon/icon_" + key.split("-")[0] + ".png";

                InputStream ins = BrowserEngine.getInstance().getContext().getResources().getAssets().open(iconPath);
                iconBitmap = BitmapFactory.decodeStream(ins);
                ins.close();
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }

        return iconBitmap;
    }

    /**
     * Substrings are tested in order and case-insensitively, and the first match wins. An empty
     * key and any key that matches nothing both give 0.
     */
    public int getEngineType() {

        String currentKey = getCurrentKey();

        if( TextUtils.isEmpty(currentKey) ||  currentKey.toLowerCase().contains("sogou") ) {
            return 0 ;
        }
        else if( currentKey.toLowerCase().contains("baidu") ) {
            return 1 ;
        }
        else if( currentKey.toLowerCase().contains("google") ) {
            return 2 ;
        }
        else if( currentKey.toLowerCase().contains("soso") ) {
            return 3 ;
        }
        else if( currentKey.toLowerCase().contains("yisou") ) {
            return 4 ;
        }

        return 0 ;
    }

    /**
     * Tip state for one search URL. query holds the full URL and keyword the encoded query.
     * updateTips copies the response fields into it, and dismissedTypes holds tab ids added by
     * addDismissedType.
     */
    public class TipsInfo {
        public String query;
        public String keyword;
        public boolean valid;

        public String title;
        public int tipType;
        public String tipText;
        public boolean enabled;
        public String url;

        public boolean hasResult;

        public ArrayList<Integer> shownTypes = new ArrayList<Integer>();
        public ArrayList<Integer> dismissedTypes = new ArrayList<Integer>();
    }

    /**
     * With the stored keys cleared, getCurrentKey falls back to the first item. Listeners are told
     * later, on the main thread.
     */
    public void resetEngine() {
        BrowserEngine.getInstance().getSettings().clearSearchEngineKeys();
        notifyListeners();

    }

    /** After a reset, records again whether the current engine differs from the default. */
    public void saveState() {
        checkDefaultEngine();
    }

    /**
     * A key that matches no item is ignored silently; a matching key is stored in the case given.
     * Setting the changed flag makes getCurrentIcon start returning an icon.
     */
    public void setDefaultEngine(String key) {
        if (!TextUtils.isEmpty(key)) {
            PublicSettings settings = BrowserEngine.getInstance().getSettings();
            ArrayList<SearchEngineItem> items = getSearchItems();
            boolean validEngine = false;
            for (SearchEngineItem item : items) {
                if (key.equalsIgnoreCase(item.pageKey))
                    validEngine = true;
            }
            if (validEngine) {
                settings.setSearchEngineName(key);
                settings.setSearchEngineHasChangedV51(true);
                notifyListeners();
                StatManager3.getInstance().reportBehaviorOnce("N38");
            }
        }
    }

    /**
     * History is recorded only for a non-blank query, when no new tab is forced, recordTip is
     * true, and the open mode is neither 14 nor 40. Mode 40 is opened as tab mode 24.
     */
    public void submitSearch(String query, byte openMode, int flags, boolean forceNewTab, String postData, boolean recordTip) {

        if (!forceNewTab && !TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim()) && openMode != 14 && openMode != 40 && recordTip)
            BrowserEngine.getInstance().getSearchManager().addSearchHistory(query);

        query = encodeQuery(query);

        String searchPrefix = getCurrentSearchPrefix();

        // The prefix is stored before the URL is opened, so it is already set when the page starts
        // loading.
        EngineConfig.getInstance().setLastSearchPrefix(searchPrefix);

        byte tabMode = (openMode == 40) ? (byte) 24 : openMode;

         if(TextUtils.isEmpty(postData))
             BrowserEngine.getInstance().openUrl(searchPrefix + query, tabMode, flags);
         else
             BrowserEngine.getInstance().openUrlWithPostData(searchPrefix + query, tabMode, postData);

        noop();

        if(EngineConfig.getInstance().isNativeTipsEnabled()) {
            // At this point query already holds the encoded form, and the tip key is the full URL
            // that was opened.
            recordTip(query, searchPrefix + query, tabMode);
        }
    }

    /**
     * Unlike setDefaultEngine, the key is not checked against the list. The changed flag is
     * cleared, so getCurrentIcon returns null afterwards.
     */
    public void saveDefaultQuery(String query) {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if(!TextUtils.isEmpty(query)) {
            settings.setSearchEngineName(query);
            settings.setSearchEngineHasChangedV51(false);
            notifyListeners();
        }
    }

    /**
     * Adds the tab id only if it is not already present, so each id appears at most once.
     */
    private void addDismissedType(TipsInfo info, int tapType) {
        boolean typeAdded = false;
        ArrayList<Integer> types = info.dismissedTypes;
        if (types.size() > 0) {
            for (int i = 0; i < types.size(); i++) {
                int type = types.get(i);
                if (type == tapType) {
                    typeAdded = true;
                    break;
                }
            }
        }
        if (!typeAdded)
            info.dismissedTypes.add(tapType);
    }

    /**
     * Only an existing record for this URL is updated, so a response for a URL never recorded is
     * dropped. A nonzero result sets hasResult, retCode 0 sets valid, and enableFlag 1 sets
     * enabled.
     */
    public void updateTips(NativeTipsRsp resp, String query) {
        if (resp == null)
            return;

        TipsInfo info = tipsByKeyword.get(query);
        if (info != null)
        {
            info.hasResult = resp.result != 0;
            info.valid = resp.retCode == 0;
            info.title = resp.title;
            info.tipType = resp.tipType;
            info.tipText = resp.tipText;
            info.enabled = resp.enableFlag == 1;
            info.url = resp.url;

            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if (tab != null) {
                addDismissedType(info, tab.getTabId());
                tab.onKeywordChanged(query);
            }
        }
    }

    /**
     * Removes the tab id from each record's dismissedTypes and drops a record once no ids remain.
     * Iterator.remove lets entries go during the loop.
     */
    public void removeTipsFor(int tabType) {
        // Boxing the id makes remove(Object) delete that value, not the element at index tabType.
        Integer type = Integer.valueOf(tabType);
        Iterator<Map.Entry<String, TipsInfo>> it = tipsByKeyword.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TipsInfo> entry = it.next();
            TipsInfo info = entry.getValue();
            ArrayList<Integer> shownTypes = info.dismissedTypes;
            if (shownTypes.contains(type)) {
                shownTypes.remove(type);
                if (shownTypes.size() == 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Only the listed tab modes record tips. The first search of a URL creates a record and
     * requests tips. A repeat attaches the current tab and tells it to refresh.
     */
    private void recordTip(String encodedQuery, String searchUrl, int type) {
        if (type != 24 && type != 8 &&
                type != 9 && type != 17 && type != 41 &&
                type != 121) {
            return;
        }

        if (TextUtils.isEmpty(searchUrl))
            return;

        if (!hasTips(searchUrl)) {
            TipsInfo tipsInfo = new TipsInfo();
            tipsInfo.keyword = encodedQuery;
            tipsInfo.query = searchUrl;
            tipsByKeyword.put(searchUrl, tipsInfo);
            tipStore.requestNativeInfo(encodedQuery, searchUrl);
        } else {
            TipsInfo tipsInfo = tipsByKeyword.get(searchUrl);
            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if (tab != null) {
                addDismissedType(tipsInfo, tab.getTabId());
                tab.onKeywordChanged(searchUrl);
            }
        }
    }

    /**
     * Null becomes "". CR and LF become spaces before encoding, so "a\nb" gives "a+b".
     */
    public static String encodeQuery(String query) {
        if (query == null)
            query = "";
        else
            query = query.replace('\r', ' ').replace('\n', ' ');
        try {
            query = URLEncoder.encode(query, "UTF-8");
            // A UTF-8 non-breaking space encodes as %C2%A0 and is rewritten to %20, while ordinary
            // spaces stay "+".
            query = query.replace("%C2%A0", "%20");
        } catch (Exception e) {
        }
        return query;
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A null or empty response is ignored and the old cache is kept. If the list has not been
     * loaded yet, the first getSearchItems call reads the new cache.
     */
    public void updateSearchItems(SearchItemRsp data) {
        if (data != null && data.items != null && data.items.size() != 0) {
            SearchItemCache.writeCache(data);
            BrowserEngine.getInstance().getPreferences().setSearchItemVersion(data.version);
            if (searchItems != null)
                reloadSearchItems();
        }
    }

    // The names the address bar uses for the engine icon and the query of a search page.

    public void addIconListener(Listener listener) {
        addListener(listener);
    }

    public void removeIconListener(Listener listener) {
        removeListener(listener);
    }

    public Bitmap getDefaultIcon() {
        return getCurrentIcon();
    }

    /** The query a search result page was opened for; empty for any other address. */
    public String resolveUrl(String url) {
        return extractQuery(url);
    }

    public interface Listener {
        void onSearchEngineChanged();
    }

    public void notifyListeners() {
        // No message is sent when one is already queued, so several changes before the main loop
        // runs give one dispatch. Nothing is sent while no listener is registered.
        if (listeners != null && listeners.size() > 0 && !handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Called from the handler, so it runs on the main looper.
     */
    void dispatchListeners() {
        if (listeners != null && listeners.size() > 0) {
            // A listener must not add or remove listeners from onSearchEngineChanged(), since the list is being
            // iterated.
            for (Listener l : listeners) {
                if (l != null)
                    l.onSearchEngineChanged();
            }
        }
    }
}
