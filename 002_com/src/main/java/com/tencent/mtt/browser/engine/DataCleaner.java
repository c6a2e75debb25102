package com.tencent.mtt.browser.engine;

import android.content.Context;

/**
 * Clears one kind of stored browsing data when the user clears data.
 */
public abstract class DataCleaner {
    public abstract void clearReadData(Context ctx);
}
