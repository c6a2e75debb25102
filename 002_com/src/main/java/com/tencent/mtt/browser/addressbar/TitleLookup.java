package com.tencent.mtt.browser.addressbar;

import java.util.HashMap;

/**
 * The app a page was opened from, by the page's address: the address bar offers a button back
 * to it, showing the app's name and icon.
 */
public class TitleLookup {
    /** An app's name and the skin name of its icon. */
    public static class Entry {
        public String text;
        public String icon;
    }

    private static TitleLookup sInstance;
    private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    public static synchronized TitleLookup getInstance() {
        if (sInstance == null) {
            sInstance = new TitleLookup();
        }
        return sInstance;
    }

    public synchronized Entry find(String url) {
        return url == null ? null : entries.get(url);
    }
}
