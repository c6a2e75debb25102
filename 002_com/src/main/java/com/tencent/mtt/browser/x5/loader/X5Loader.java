package com.tencent.mtt.browser.x5.loader;

import android.content.Context;

import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.x5.core.X5CoreManager;

/** The startup step that puts the X5 core's files in place (installing a staged core) before pages need it. */
public class X5Loader implements Loadable {
    private final Context context;

    public X5Loader(Context context) {
        this.context = context;
    }

    @Override
    public void load() {
        X5CoreManager.getInstance(context).prepare();
    }
}
