/*
 * Base node of a push message content tree. It holds a title, numeric level, priority, index and
 * flags, a tag, and a string map of extras that is created only when first needed. The child
 * operations throw unless a subclass overrides them, so only list nodes can hold children.
 */
package com.tencent.mtt.browser.push.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息的结构数据。
 */
public abstract class PContent {
    public String title;

    protected int level = 0;
    protected int priority = 0;
    protected int index = 0;
    protected int flags = 0;

    private String tag;
    private Map<String, String> extras;

    /** 只有 PContentList 支持此操作 */
    public List<PContent> getChildren() {
        throw new UnsupportedOperationException("only \"PContent\" supports this operation!");
    }

    /** 只有 PContentList 支持此操作 */
    public void addChild(PContent child) {
        throw new UnsupportedOperationException("only \"PContent\" supports this operation!");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The map is created on the first put, so a node that never gets extras holds no map.
     */
    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
    }

    public String getExtra(String key) {
        // Returns null in two cases: no extra was ever stored, or the key is absent.
        return extras != null ? extras.get(key) : null;
    }
}
