/*
 * Builds the suggestion list for the address or search input by merging several sources: locally
 * loaded input history, prefix and word matches from a LocalHistorySource, entries for the typed
 * text, search and domain completions, and associational words fetched remotely. Every entry goes
 * through addItem, which drops or replaces duplicates and chooses where the entry goes, and most
 * steps stop once the list reaches ten entries. reset must run first, because it loads
 * historyItems, creates the LocalHistorySource and prepares the fetcher. onQueryChanged starts a
 * fetch, and the fetcher callbacks post to a main-thread handler. That handler stores the latest
 * words in currentInfo and notifies the listener, and a later call to query then includes those
 * words.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssociationalWordInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.UrlUtils;
import com.tencent.mtt.browser.addressbar.SearchButtonView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncWordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AddressSuggestionProvider implements AssociationalWordFetcher.FetchListener
{
    /**
     * Title given to any suggestion whose title is empty when addItem receives it, so no entry is
     * shown blank.
     */
    private static final String defaultWord = SearchManager.emptyLabel;
    
    /**
     * Called on the main thread after each fetch result or empty fetch has been handled; calling
     * query again then picks up the stored words.
     */
    public interface Listener {
        void onSuggestionsReady();
    }
    
    String processTag = "ProcessDataForInputFrame";
    /**
     * Input history filled by loadHistory; reset refills it and cancel empties it, so history
     * matches are found only between those calls.
     */
    ArrayList<SearchSuggestion> historyItems = new ArrayList<SearchSuggestion>();
    /**
     * Fixed in the constructor: true selects search-mode input words and fetch type 0 and skips
     * the URL-only steps of query, while false is address mode.
     */
    boolean isSearchMode = false;
    
    private AssociationalWordFetcher fetcher = null;
    private LocalHistorySource remoteSuggester = null;
    /**
     * Last non-null fetch result; addInfoMatches and isCurrentInfo compare its query with the
     * typed text, so words fetched for other text are not mixed in.
     */
    private AssociationalWordFetcher.FetchResult currentInfo = null;
    /**
     * Text from the latest onQueryChanged call, compared in onResult so the stat is reported only
     * for results that match what was last typed.
     */
    private String lastQuery;
    
    public Listener listener;
    
    /**
     * Fetch callbacks are sent through message 0 so that storing the result and calling the
     * listener both happen on the main looper.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // setCurrentInfo ignores null, so an empty fetch still notifies the listener
                    // but keeps the previous words.
                    setCurrentInfo((AssociationalWordFetcher.FetchResult)msg.obj);
                    if(listener != null) {
                        listener.onSuggestionsReady();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AddressSuggestionProvider(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
    }
    
    /**
     * Wraps one associational word as a suggestion. In address mode, a title with no Chinese
     * characters that UrlUtils accepts as a URL becomes a URL entry with score -1. Returns the
     * list size after addItem, or -1 when the list or the word is null.
     */
    private int addInfoItem(final List<SearchSuggestion> items, final AssociationalWordInfo info, final String query) {
        if(items == null || info == null) {
            return -1;
        }
        
        SearchSuggestion item = new SearchSuggestion(info, query);
        String title = item.title;
        if(!StringUtils.haveChineseChar(title) && UrlUtils.isUrl(title) && !isSearchMode) { //英文
            item.setUrl(title);
            item.score = -1;
        }
        
        if(items.size() < addItem(items, item)) { //有些item会被合并掉
        }
        return items.size();
    }
    
    //单项添加
    private int addItem(List<SearchSuggestion> items, SearchSuggestion item) {
        if (StringUtils.isEmpty(item.title)) {
            item.title = defaultWord;
        }
        int insertIndex = -1;
        int count = item.count;
        // A kind 7 item that carries a payload is treated as count 2, so it is inserted at index
        // 0.
        if(item.kind == 7 && item.hasPayload()) {
            count = 2; //直接回答总是最上面
        }
        
        for (int i = 0, c = items.size(); i < c; i++) {
            final SearchSuggestion it = items.get(i);
            if (it.matchLevel(item) != 0) { //不完全重复
                if (it.matchLevel(item) == 2) { //相同主体, 更新附加
                    items.set(i, item);
                    // After set, swap puts the updated item at index 0 and moves the former first
                    // item to index i.
                    Collections.swap(items, i, 0);
                    return items.size();
                }

                // Only indices before the duplicate hit are recorded, so removing the entry at i
                // (after insertIndex) leaves insertIndex valid.
                if(it.kind == 6 && insertIndex == -1) { //记录第一个类型6的位置
                    insertIndex = i;
                }

                continue;
            }
            
            if (it.kind == 6 && item.serviceType == 8) {
                items.remove(i);
            }
            else if (it.kind == 7 && it.payload == null && item.payload != null) { //去掉数据弱的那个
                items.remove(i);
            }
            else {
                // An exact duplicate with nothing to upgrade: the new item is dropped and the list
                // is unchanged.
                return items.size();
            }
            
            // At most one entry is removed per call; the loop then stops and the new item is
            // inserted below.
            break;
        }
        
        if(count == 2) { //高分
            items.add(0, item);
        }
        else if(count == 1 && insertIndex > 0) {
            items.add(insertIndex, item);
        }
        else {
            items.add(item);
        }
        
        return items.size();
    }
    
    private int addHistoryMatches(final List<SearchSuggestion> sugs, String query) {
        if(historyItems != null) {
            Iterator<SearchSuggestion> it = historyItems.iterator();
            final boolean bTypeIn = !StringUtils.isEmpty(query);
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SearchSuggestion item = it.next();
                if (item.kind != 2) {
                    continue;
                }
                String text = item.url;
                if (bTypeIn && !text.startsWith(query)) { //有query且非前缀
                    continue;
                }
                if (text.startsWith("qb://")) {
                    continue;
                }
                
                final SearchSuggestion sug = new SearchSuggestion(item.title, "http://" + text, 8);
                if (addItem(sugs, sug) >= 10) {
                    break;
                }
            }
            return sugs.size();
        }
        return sugs.size();
    }
    
    /**
     * Adds every history entry when max is true, otherwise those whose matches(query) is true, and
     * stops at ten list entries. New SearchSuggestion objects are passed, so addItem edits such as
     * the default title land on them and not on historyItems.
     */
    private int addLocalMatches(final List<SearchSuggestion> sugs, final String query, final boolean max) {
        if(historyItems != null) {
            final Iterator<SearchSuggestion> it = historyItems.iterator();
            while (it.hasNext()) {
                final SearchSuggestion item = it.next();
                boolean match = false;
                if (max) {
                    match = true;
                }
                else {
                    match = item.matches(query);
                }
                if (match) {
                    addItem(sugs, new SearchSuggestion(item)); //Copy检索结果
                }
                if (sugs.size() >= 10) {
                    break;
                }
            }
            return sugs.size();
        }
        return sugs.size();
    }

    //多项添加
    private int addAllItems(final List<SearchSuggestion> base, final List<SearchSuggestion> items) {
        if(base != null && items != null) {
            final Iterator<SearchSuggestion> it = items.iterator();
            while (it.hasNext()) {
                if (addItem(base, it.next()) >= 10) {
                    break;
                }
            }
            return base.size();
        }
        return base != null ? base.size() : 0;
    }

    //添加检索项
    private int addSearchItem(final List<SearchSuggestion> sugs, final String query) {
        // Search entry of kind 3 with a null url.
        addItem(sugs, new SearchSuggestion(query, null, 3));
        return sugs.size();
    }

    //添加当前项
    private int addTypedItem(final List<SearchSuggestion> sugs, final String query) {
        // Typed text as a kind 0 entry whose title and url are both the query.
        addItem(sugs, new SearchSuggestion(query, query, 0));
        return sugs.size();
    }

    /**
     * Creates the fetcher on first use and calls prepare on every call. It also registers this
     * provider as the listener, so onResult and onFetchEmpty reach this instance.
     */
    private void ensureFetcher() {
        if (fetcher == null) {
            fetcher = new AssociationalWordFetcher();
        }
        fetcher.prepare();
        if (fetcher.getListener() != this) {
            fetcher.setListener(this);
        }
    }

    /**
     * Appends fetched words only when currentInfo's query is empty or equals the typed query
     * ignoring case. Empty words are skipped, and adding stops at ten entries.
     */
    private void addInfoMatches(final List<SearchSuggestion> sugs, final String query) {
        if(currentInfo == null || currentInfo.results == null) {
            return;
        }
        if (!TextUtils.isEmpty(currentInfo.query)) { //与请求不一致
            if (!currentInfo.query.equalsIgnoreCase(query)) {
                return;
            }
        }
        
        final Iterator<AssociationalWordInfo> it = currentInfo.results.iterator();
        AssociationalWordInfo item;
        while (it.hasNext()) {
            item = it.next();
            if (!TextUtils.isEmpty(item.word)) {
                if (addInfoItem(sugs, item, query) >= 10) {
                    break;
                }
            }
        }
    }
    
    /**
     * Completes a partly typed domain ending with type 9 entries, checking for ten after each add.
     * "abc." adds "abc.com" then "abc.cn", and "abc.c" adds the same two. "abc.co" adds "abc.com",
     * and "abc.com" or "abc.cn" adds the text itself.
     */
    private int addDomainHints(final List<SearchSuggestion> sugs, final String query) {
        if (query.endsWith(".")) {
            if (addUrlItem(sugs, query + "com") >= 10) {
                return sugs.size();
            }
            if (addUrlItem(sugs, query + "cn") >= 10) {
                return sugs.size();
            }
        }
        if (query.endsWith(".c")) {
            if (addUrlItem(sugs, query + "om") >= 10) {
                return sugs.size();
            }
            if (addUrlItem(sugs, query + "n") >= 10) {
                return sugs.size();
            }
        }
        if (query.endsWith(".co")) {
            if(addUrlItem(sugs, query + "m") >= 10) {
                return sugs.size();
            }
        }
        if (query.endsWith(".com") || query.endsWith(".cn")) {
            if(addUrlItem(sugs, query) >= 10) {
                return sugs.size();
            }
        }
        return sugs.size();
    }
    
    private int addUrlItem(final List<SearchSuggestion> sugs, final String query) {
        return addItem(sugs, new SearchSuggestion(query, query, 9));
    }
    
    /**
     * Rebuilds the list from data already held and starts no fetch. An empty query returns all
     * history up to ten entries when initial is true, and null otherwise. Search mode adds local
     * matches and then the stored words. Address mode runs steps in a fixed order and stops adding
     * once a step brings the list to ten.
     */
    public ArrayList<SearchSuggestion> query(final String query, final boolean initial) {
        ArrayList<SearchSuggestion> sugs;

        if (StringUtils.isEmpty(query)) { //空串
            if(initial) {
                sugs = new ArrayList<SearchSuggestion>();
                addLocalMatches(sugs, query, true);
            }
            else {
                sugs = null;
            }
        }
        else if (isSearchMode) { //搜索
            sugs = new ArrayList<SearchSuggestion>();
            if (addLocalMatches(sugs, query, false) >= 10) {
            }
            else {
                addInfoMatches(sugs, query);
            }
        }
        else { //地址
            sugs = new ArrayList<SearchSuggestion>();

            boolean typeHttp = "h".equalsIgnoreCase(query)
                || "ht".equalsIgnoreCase(query)
                || "htt".equalsIgnoreCase(query)
                || "http".equalsIgnoreCase(query)
                || "http:".equalsIgnoreCase(query)
                || "http:/".equalsIgnoreCase(query)
                || "http://".equalsIgnoreCase(query);
            if (typeHttp && !"http://".equalsIgnoreCase(query)) { //非整串才加
                addItem(sugs, new SearchSuggestion("http://", "http://", 1));
            }
            
            int count = addLocalMatches(sugs, query, false);
            if (count >= 10) { //足够
                
            }
            else {
                final String httpHead = "http://";
                
                if(!typeHttp && query.toLowerCase().startsWith(httpHead)) {
                    String queryHost = query.substring(httpHead.length());
                    if(!StringUtils.isEmpty(queryHost)) {
                        count = addHistoryMatches(sugs, queryHost);
                        if (count >= 10) { // 足够
                            return sugs;
                        }
                        
                        final List<SearchSuggestion> xitems = (remoteSuggester != null ?
                                remoteSuggester.queryPrefix(queryHost, 10 - count) : null);
                        count = addAllItems(sugs, xitems);
                        if (count >= 10) { //足够
                            return sugs;
                        }
                    }
                }
                else if(query.toLowerCase().startsWith("qb://")) {
                    if(historyItems != null) {
                        for (final SearchSuggestion item : historyItems) {
                            if (item == null || StringUtils.isEmpty(item.url)) {
                                continue;
                            }
                            if(!StringUtils.isEmpty(item.url) && item.url.startsWith(query)) {
                                addItem(sugs, item);
                                
                                if(sugs.size() >= 10) {
                                    return sugs;
                                }
                            }
                        }
                    }
                }
                
                // A classifyInput result of 1 gates both the typed entry here and the search entry
                // further down.
                if (SearchButtonView.classifyInput(query) == 1) {
                    count = addTypedItem(sugs, query); //当前项的插入位置由addItem统一处理
                }

                // Cached words from the remote suggester fill the remaining slots, and the later
                // steps run only if the list is still under ten.
                if (count >= 10) { //足够
                    
                }
                else if (remoteSuggester == null ?
                        false : addAllItems(sugs, remoteSuggester.queryWords(query, 10 - count)) >= 10) { //缓存搜索词
                    
                }
                else {
                    if (SearchButtonView.classifyInput(query) == 1) { //有效内容
                        addSearchItem(sugs, query); //当前项的插入位置由addItem统一处理
                    }
                    // An http prefix matches any stored url, so all kind 2 history and unfiltered
                    // remote prefixes are offered.
                    if (typeHttp) {
                        count = addHistoryMatches(sugs, null);
                        if (count >= 10) { // 足够
                            return sugs;
                        }
                        if (remoteSuggester != null
                                && addAllItems(sugs, remoteSuggester.queryPrefix(null, 10 - count)) >= 10) {
                            return sugs;
                        }
                    }
                    if (addDomainHints(sugs, query) >= 10) {
                        
                    }
                    else {
                        // Fetched associational words come last and fill whatever room is left.
                        addInfoMatches(sugs, query);
                    }
                }
            }
        }

        return sugs;
    }
    
    /**
     * Reloads history, replaces the LocalHistorySource and readies the fetcher; until this runs,
     * fetchRemote does nothing.
     */
    public void reset() {
        historyItems.clear();
        loadHistory(historyItems);
        remoteSuggester = new LocalHistorySource();
        ensureFetcher();
    }
    
    /**
     * Null results are ignored, so the last delivered words remain.
     */
    void setCurrentInfo(AssociationalWordFetcher.FetchResult info) {
        if (info != null) {
            currentInfo = info;
        }
    }
    
    @Override
    public void onResult(final String query, final ArrayList<AssociationalWordInfo> items) {
        if (!TextUtils.isEmpty(query)) {
            if (items != null && items.size() > 0) {
                if(query.equals(lastQuery)) {
                    StatManager3.getInstance().reportBehaviorOnce("N31");
                }
            }
        }
        
        AssociationalWordFetcher.FetchResult result = new AssociationalWordFetcher.FetchResult();
        result.query = query;
        result.results = items;
        
        Message message = uiHandler.obtainMessage();
        message.what = 0;
        message.obj = result;
        uiHandler.sendMessage(message);
    }
    
    public void loadHistory(final List<SearchSuggestion> items) {
        System.currentTimeMillis();
        List<SyncWordItem> ilist = BrowserEngine.getInstance().getBookmarkHelper().getInputWords(isSearchMode);
        if (ilist != null) {
            for (int i = 0, c = ilist.size(); i < c; i++) {
                final SyncWordItem item = ilist.get(i);
                String query = item.url;
                if (StringUtils.isEmpty(query) == false) {
                    if (query.startsWith("http://")) {
                        String empty = query.substring("http://".length());
                        if (StringUtils.isEmpty(empty)) {
                            continue;
                        }
                    }
                    items.add(new SearchSuggestion(item));
                }
            }
        }
    }
    
    /**
     * True only when a result is cached, the query is non-empty and the two queries are equal
     * ignoring case.
     */
    boolean isCurrentInfo(final String query) {
        if(currentInfo != null) {
            if (!TextUtils.isEmpty(query)) {
                return query.equalsIgnoreCase(currentInfo.query);
            }
        }
        return false;
    }
    
    /**
     * Empties history and cancels any fetch; reset is needed before history matches and fetches
     * work again.
     */
    public void cancel() {
        historyItems.clear();
        if (fetcher != null) {
            fetcher.cancel();
        }
    }
    
    /**
     * Requests ten words, with type 0 in search mode and 1 in address mode. Does nothing before
     * reset has created the fetcher.
     */
    void fetchRemote(final String query) {
        if (fetcher != null) {
            int type = isSearchMode ? 0 : 1;
            fetcher.fetch(query, 10, type);
        }
    }
    
    @Override
    public void onFetchEmpty() {
        Message message = uiHandler.obtainMessage();
        message.what = 0;
        message.obj = null;
        uiHandler.sendMessage(message);
    }
    
    /**
     * Stores the text for onResult, then reposts the cached words when they already belong to this
     * query instead of fetching again.
     */
    void onQueryChanged(final String query) {
        lastQuery = query;
        
        if (isCurrentInfo(query)) {
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            message.obj = currentInfo;
            uiHandler.sendMessage(message);
        }
        else {
            fetchRemote(query);
        }
    }
}
