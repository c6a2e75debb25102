/*
 * Checks FastLinkInfo.isSameAs, the comparison used to find a queued edit that repeats another.
 * Two edits built with equal action, item id, target id and indices match even when persisted
 * differs, and null never matches. Changing the target, the toIndex or the action alone breaks the
 * match. Two bare edits match each other, and they still match when one gets an item with id -1,
 * but not when that item has id 4.
 */
package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;

import org.junit.Test;

/** The start page drops a queued edit that repeats one already waiting (same action, links, places). */
public class FastLinkInfoTest
{
    private static AccountInfo2 link(int id)
    {
        AccountInfo2 a = new AccountInfo2();
        a.id = id;
        return a;
    }

    /**
     * Every edit built here has action 6; each link carries only its id.
     */
    private static FastLinkInfo swap(int item, int target, int from, int to)
    {
        FastLinkInfo info = new FastLinkInfo();
        info.action = 6;
        info.item = link(item);
        info.target = link(target);
        info.fromIndex = from;
        info.toIndex = to;
        return info;
    }

    @Test
    public void repeatedEditMatchesAndPersistedIsIgnored()
    {
        FastLinkInfo queued = swap(7, 9, 2, 3);
        FastLinkInfo again = swap(7, 9, 2, 3);
        // Only persisted differs, and the match must still hold.
        again.persisted = false;
        assertTrue(queued.isSameAs(again));
        assertFalse(queued.isSameAs(null));
    }

    @Test
    public void anyDifferenceKeepsBothEdits()
    {
        FastLinkInfo queued = swap(7, 9, 2, 3);
        assertFalse(queued.isSameAs(swap(7, 8, 2, 3)));
        assertFalse(queued.isSameAs(swap(7, 9, 2, 4)));
        FastLinkInfo other = swap(7, 9, 2, 3);
        // Same links and places; only the action differs.
        other.action = 5;
        assertFalse(queued.isSameAs(other));
    }

    @Test
    public void editsWithoutLinksCompareByPlaces()
    {
        FastLinkInfo a = new FastLinkInfo();
        FastLinkInfo b = new FastLinkInfo();
        assertTrue(a.isSameAs(b));
        // A link with id -1 still compares equal to the edit that sets no item.
        b.item = link(-1);
        assertTrue(a.isSameAs(b));
        b.item = link(4);
        assertFalse(a.isSameAs(b));
    }
}
