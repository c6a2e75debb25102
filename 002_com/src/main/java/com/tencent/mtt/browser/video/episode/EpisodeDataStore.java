package com.tencent.mtt.browser.video.episode;

import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngine;

/** Values the video pages keep between visits, such as the next episode to play on a page. */
public class EpisodeDataStore {
    static final String PREFS = "video_episode_data";

    /** The stored value for the key, or null when none is stored. */
    public static String getValue(String key) {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
