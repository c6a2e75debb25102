package com.tencent.mtt.browser.addressbar.input;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.SyncWordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions from what was typed and visited before: visited pages whose address starts with
 * what is typed, and earlier search words that hold it.
 */
public class LocalHistorySource {
    /** How many recent history rows are looked through. */
    private static final int HISTORY_ROWS = 200;

    /** Visited pages whose address, without "http://", starts with prefix; all of them for null. */
    public List<SearchSuggestion> queryPrefix(String prefix, int max) {
        ArrayList<SearchSuggestion> out = new ArrayList<SearchSuggestion>();
        List<HistoryItem> history = BrowserEngine.getInstance().getHistoryManager().listHistory(HISTORY_ROWS);
        for (int i = 0; history != null && i < history.size() && out.size() < max; i++) {
            HistoryItem item = history.get(i);
            if (StringUtils.isEmpty(item.url)) {
                continue;
            }
            String url = item.url.startsWith("http://") ? item.url.substring("http://".length()) : item.url;
            if (prefix == null || url.toLowerCase().startsWith(prefix.toLowerCase())) {
                out.add(new SearchSuggestion(item.title, item.url, 2));
            }
        }
        return out;
    }

    /** Earlier search words that hold the query, ignoring case. */
    public List<SearchSuggestion> queryWords(String query, int max) {
        ArrayList<SearchSuggestion> out = new ArrayList<SearchSuggestion>();
        if (StringUtils.isEmpty(query)) {
            return out;
        }
        List<SyncWordItem> words = BrowserEngine.getInstance().getHistoryManager().listSearchLimit(HISTORY_ROWS);
        for (int i = 0; words != null && i < words.size() && out.size() < max; i++) {
            SyncWordItem word = words.get(i);
            if (word.title != null && word.title.toLowerCase().contains(query.toLowerCase())) {
                out.add(new SearchSuggestion(word));
            }
        }
        return out;
    }
}
