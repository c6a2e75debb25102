package com.tencent.mtt.browser.engine;

/**
 * Where the web core keeps its databases, set once the core's context is ready.
 */
public class DatabasePathManager {
    private static DatabasePathManager instance;
    private String databasePath;

    public static synchronized DatabasePathManager getInstance() {
        if (instance == null) {
            instance = new DatabasePathManager();
        }
        return instance;
    }

    public void setDatabasePath(String path) {
        this.databasePath = path;
    }
}
