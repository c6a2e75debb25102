/*
 * Sorts four MbItems with MbItemComparator and checks that they come out in descending priority.
 * The two items with priority 5 keep their insertion order, which relies on Collections.sort being
 * stable.
 */
package com.tencent.mtt.browser.share.fastspread;

import static org.junit.Assert.assertEquals;

import MTT.MbItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MbItemComparatorTest {
    /**
     * Only the name and priority are set, so the order depends on priority alone.
     */
    private static MbItem item(String name, int priority) {
        MbItem m = new MbItem();
        m.deviceName = name;
        m.priority = priority;
        return m;
    }

    @Test
    public void devicesSortByDescendingPriorityKeepingTies() {
        List<MbItem> items = new ArrayList<MbItem>();
        items.add(item("low", 1));
        items.add(item("first-high", 5));
        items.add(item("mid", 3));
        // This is the second item with priority 5, added after "first-high". A stable sort must
        // keep it second.
        items.add(item("second-high", 5));
        Collections.sort(items, new MbItemComparator());
        assertEquals("first-high", items.get(0).deviceName);
        assertEquals("second-high", items.get(1).deviceName);
        assertEquals("mid", items.get(2).deviceName);
        assertEquals("low", items.get(3).deviceName);
    }
}
