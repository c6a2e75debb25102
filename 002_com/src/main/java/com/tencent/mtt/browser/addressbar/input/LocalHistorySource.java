package com.tencent.mtt.browser.addressbar.input;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.SyncWordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions from what was typed, visited and bookmarked before: visited and bookmarked pages
 * whose address starts with what is typed, and earlier search words and such pages that hold it.
 */
public class LocalHistorySource {
    /** How many recent history rows are looked through. */
    private static final int HISTORY_ROWS = 200;

    /** Visited and bookmarked pages whose address, without "http://", starts with prefix; all of them for null. */
    public List<SearchSuggestion> queryPrefix(String prefix, int max) {
        ArrayList<SearchSuggestion> out = new ArrayList<SearchSuggestion>();
        for (SearchSuggestion page : pages()) {
            String url = page.url.startsWith("http://") ? page.url.substring("http://".length()) : page.url;
            if (out.size() < max && (prefix == null || url.toLowerCase().startsWith(prefix.toLowerCase()))) {
                out.add(page);
            }
        }
        return out;
    }

    /** Visited pages, newest first, then bookmarks, as address rows like a typed address's (no "http://", score -1). */
    private List<SearchSuggestion> pages() {
        ArrayList<SearchSuggestion> out = new ArrayList<SearchSuggestion>();
        List<HistoryItem> history = BrowserEngine.getInstance().getHistoryManager().listHistory(HISTORY_ROWS);
        for (int i = 0; history != null && i < history.size(); i++) {
            if (!StringUtils.isEmpty(history.get(i).url)) {
                out.add(new SearchSuggestion(new SyncWordItem(history.get(i))));
            }
        }
        for (Bookmark mark : BrowserEngine.getInstance().getBookmarkManager().getAllBookmarks()) {
            if (!StringUtils.isEmpty(mark.url)) {
                out.add(new SearchSuggestion(new SyncWordItem(mark.title, mark.url)));
            }
        }
        return out;
    }

    /** Earlier search words, then visited and bookmarked pages, whose title or address holds the query, ignoring case. */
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
        for (SearchSuggestion page : pages()) {
            if (out.size() < max && (page.url.toLowerCase().contains(query.toLowerCase())
                    || page.title != null && page.title.toLowerCase().contains(query.toLowerCase()))) {
                out.add(page);
            }
        }
        return out;
    }
}
