package com.tencent.mtt;

import android.app.Application;
import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * The process's application: gives the engine its context before any component runs, since classes such as
 * ResourceHelper resolve it when they load (a widget update may start the process before any activity).
 */
public class BrowserApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BrowserEngine.initEngine(this);
        BrowserEngine.getInstance().setContext(this);
    }

    /** The application is its own application context, also while it is being attached. */
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        return context != null ? context : this;
    }
}
