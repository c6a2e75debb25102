package com.tencent.mtt.browser.video.episode;

import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngine;

/** Scripts the web core injects into video pages, each stored under its rule name. */
public class JsRuleProvider {
    static final String PREFS = "video_js_rules";

    /** The script of the named rule, or null when the rule is not stored. */
    public static String getJsRule(String name) {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, null);
    }
}
