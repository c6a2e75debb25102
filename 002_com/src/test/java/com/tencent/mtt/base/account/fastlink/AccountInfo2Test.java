/*
 * Checks AccountInfo2, a fast link. contentEquals decides whether two copies show the same thing.
 * canDelete and isTouchable follow from flags, type, state and hidden, and isDownloadable and
 * isEnabled follow from alternateUrl and disabled.
 */
package com.tencent.mtt.base.account.fastlink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A fast link: when two copies show the same content, and which links the user may touch or delete. */
public class AccountInfo2Test
{
    /**
     * A plain link with an id, title, URL and icon, with every other field left at its default.
     */
    private static AccountInfo2 site()
    {
        AccountInfo2 a = new AccountInfo2();
        a.id = 11;
        a.title = "News";
        a.url = "http://news.example/";
        a.iconUrl = "http://news.example/i.png";
        return a;
    }

    @Test
    public void copyShowsTheSameContentAndIsIndependent()
    {
        AccountInfo2 a = site();
        AccountInfo2 c = a.copy();
        assertNotSame(a, c);
        assertTrue(a.contentEquals(c));
        c.order = 5;
        c.updateTime = 99L;
        // Changing order and updateTime keeps the copies equal, but changing the title does not.
        // Comparing with null returns false rather than throwing.
        assertTrue("place and time are not shown content", a.contentEquals(c));
        c.title = "Sports";
        assertFalse(a.contentEquals(c));
        assertFalse(a.contentEquals(null));
    }

    @Test
    public void addTileAndFixedLinksCannotBeDeleted()
    {
        AccountInfo2 a = site();
        assertTrue(a.canDelete());
        // Setting flags to FLAG_FIXED alone is enough to forbid deleting.
        a.flags = AccountInfo2.FLAG_FIXED;
        assertFalse(a.canDelete());
        AccountInfo2 add = site();
        // TYPE_ADD makes the link the add tile, which cannot be deleted either.
        add.type = AccountInfo2.TYPE_ADD;
        assertTrue(add.isAddItem());
        assertFalse(add.canDelete());
    }

    @Test
    public void deletedRemovedOrHiddenLinksAreNotTouchable()
    {
        AccountInfo2 a = site();
        assertTrue(a.isTouchable());
        a.state = AccountInfo2.STATE_DELETED;
        assertFalse(a.isTouchable());
        a.state = AccountInfo2.STATE_REMOVED;
        assertFalse(a.isTouchable());
        a.state = AccountInfo2.STATE_NORMAL;
        // Back in the normal state, hidden alone still makes the link untouchable.
        a.hidden = true;
        assertFalse(a.isTouchable());
    }

    @Test
    public void aLinkWithAnAlternateUrlIsFetchedAsAPackage()
    {
        AccountInfo2 a = site();
        assertFalse(a.isDownloadable());
        // Only a set alternateUrl makes the link downloadable.
        a.alternateUrl = "http://apps.example/news.apk";
        assertTrue(a.isDownloadable());
        // Setting disabled makes isEnabled false.
        a.disabled = true;
        assertFalse(a.isEnabled());
    }
}
