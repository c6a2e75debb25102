/*
 * Declares a sink for grouped entries: groups are put or removed by name, and each entry pairs a
 * resource id with an absolute path.
 */
package com.tencent.mtt.base.resource;

public interface ValueSink {
    void putGroup(String groupName);

    void replaceEntry(int resourceId, String absPath);

    void removeGroup(String groupName);

    void addEntry(int resourceId, String absPath);

    void updateEntry(int resourceId, String absPath);

    void storeEntry(int resourceId, String absPath);

    void recordEntry(int resourceId, String absPath);

    void putEntry(int resourceId, String absPath);
}
