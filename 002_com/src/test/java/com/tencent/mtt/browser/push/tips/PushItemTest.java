/*
 * Exercises PushItem's two switch bits in onOff against its mask, and checks what copyFrom reports
 * and which fields it keeps.
 */
package com.tencent.mtt.browser.push.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An app's push switches: bit 0 pushes, bit 1 alerts; the mask says which the user may set. */
public class PushItemTest
{
    @Test
    public void eachSwitchChangesOnlyItsOwnBit()
    {
        // The arguments read as id, name, onOff and mask. onOff 3 has both bits set, and mask 1
        // allows only push. Clearing the push bit leaves 3 & ~1 = 2.
        PushItem item = new PushItem(7, "app", 3, 1);
        item.setOnOffPush(false);
        assertEquals(2, item.onOff);
        assertTrue(item.isOnOffAlert());
        item.setOnOffAlert(false);
        // Starting from 2, clearing alert gives 0, and then setting push gives 1.
        item.setOnOffPush(true);
        assertEquals(1, item.onOff);
        assertTrue(item.isMaskPush());
        assertFalse(item.isMaskAlert());
    }

    @Test
    public void copyingReportsAChangeButKeepsIdAndANameForAnEmptyOne()
    {
        PushItem item = new PushItem(7, "app", 1, 3);
        // Only the id differs from the first item, and copyFrom reports that as no change.
        PushItem same = new PushItem(9, "app", 1, 3);
        assertFalse(item.copyFrom(same));

        // The empty name leaves "app" in place and id 7 stays. Only onOff's change from 1 to 3
        // makes the copy report true.
        PushItem other = new PushItem(9, "", 3, 3);
        assertTrue(item.copyFrom(other));
        assertEquals(7, item.id);
        assertEquals("app", item.name);
        assertEquals(3, item.onOff);
    }
}
