package com.tencent.mtt.base.stat;

import com.tencent.mtt.browser.Loadable;

/** Start-up step that starts the statistics service (loads the saved statistics). */
public class StatLoader implements Loadable {
    private static StatLoader sInstance;

    public static synchronized StatLoader getInstance() {
        if (sInstance == null) {
            sInstance = new StatLoader();
        }
        return sInstance;
    }

    @Override
    public void load() {
        StatManager3.getInstance().startStatService();
    }
}
