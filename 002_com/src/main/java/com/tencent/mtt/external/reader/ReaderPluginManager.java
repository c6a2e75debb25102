package com.tencent.mtt.external.reader;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;

/**
 * Where the reader plug-ins (the document reader, the archive reader) and their libraries live: a
 * private folder of the app, made on first use.
 */
public class ReaderPluginManager {
    private static final String DIR_NAME = "reader_plugins";
    private static ReaderPluginManager instance;

    private File pluginDir;

    public static synchronized ReaderPluginManager getInstance() {
        if (instance == null) {
            instance = new ReaderPluginManager();
        }
        return instance;
    }

    public synchronized void init() {
        if (pluginDir == null) {
            pluginDir = BrowserEngine.getInstance().getContext().getDir(DIR_NAME, 0);
        }
    }

    /** Makes the folder again if it was removed. */
    public synchronized void ensurePluginDir() {
        init();
        if (!pluginDir.isDirectory()) {
            pluginDir.mkdirs();
        }
    }

    public synchronized String getPluginDir() {
        init();
        return pluginDir.getAbsolutePath();
    }
}
