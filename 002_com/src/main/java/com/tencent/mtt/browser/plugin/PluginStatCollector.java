/*
 * Buffers counts per tag in memory and, when flushed, reports each tag through StatManager3 as one
 * behavior string.
 */
package com.tencent.mtt.browser.plugin;

import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager3;

import java.util.HashMap;

/**
 * 
 * 插件使用统计。负责实现统计的次数方式，例如,统计load的次数，就可以先在load方法处: <br>
 * <code> PluginStatCollector.getInstance().countStat(loadStatTag, 1);</code> <br>
 * 在其它地方，在不需要再次统计的地方: <br>
 * <code> PluginStatCollector.getInstance().flushStat(loadStatTag);</code>
 * 
 * 
 */
public class PluginStatCollector {

    private static PluginStatCollector instance;

    /** A package's event: the user asked for the plug-in from the add-on panel (PluginService adds 0 created, 1 downloaded, 2 failed). */
    public static final int USER_REQUEST = 3;

    private final String tagPrefix = "PluginStatBehavior:";

    /**
     * Maps each tag to the counts recorded since its last flush, joined by underscores.
     */
    HashMap<String, String> pendingStats;

    public PluginStatCollector() {
        pendingStats = new HashMap<String, String>();
    }

    public static PluginStatCollector getInstance() {
        // Created lazily on first use, with no locking.
        if (instance == null) {
            instance = new PluginStatCollector();
        }
        return instance;
    }

    /**
     * Empty tags and tags with no pending counts are ignored, and nothing is reported for them.
     */
    public void flushStat(String tag) {
        if (!TextUtils.isEmpty(tag) && pendingStats != null && pendingStats.containsKey(tag)) {
            String count = pendingStats.get(tag);
            // For example, counts 1 then 2 for tag "load" report PluginStatBehavior:load=1_2; the
            // tag is then removed, so the next count starts fresh.
            StatManager3.getInstance().reportBehaviorDefault(tagPrefix + tag + "=" + count);
            pendingStats.remove(tag);
        }
    }

    public void countStat(String tag, int count) {
        if (!TextUtils.isEmpty(tag) && pendingStats != null) {
            String currentCountStr;
            if (pendingStats.containsKey(tag)) {
                // Counts are appended, not added: a pending "1" plus count 3 becomes "1_3".
                currentCountStr = pendingStats.get(tag) + "_" + count;
                pendingStats.put(tag, currentCountStr);
            } else {
                pendingStats.put(tag, count + "");
            }
        }
    }

}
