/*
 * Checks NaviCard's text forms. Flipper entries are parsed from and encoded to "key,value;" pairs.
 * Client fields are written into extraJson by refreshState and read back by restoreState. Also
 * checks that copy gives the card its own entries.
 */
package com.tencent.mtt.base.account.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A home-page card keeps its flipper entries and its client state in text columns of the card table. */
@RunWith(RobolectricTestRunner.class)
public class NaviCardTest
{
    @Test
    public void entriesSurviveTheirTextFormAndBadPairsAreSkipped()
    {
        NaviCard card = new NaviCard();
        // "x,Bad" has a key that is not a number, and "junk" has no comma, so both are dropped.
        // The two good pairs remain and encode back in order, each ending with a semicolon.
        assertTrue(card.parseEntries("3,News;x,Bad;7,Sport;junk;"));
        assertEquals(2, card.entries.size());
        assertEquals("3,News;7,Sport;", card.encodeEntries());

        NaviCard empty = new NaviCard();
        // An empty string parses to false, and a card with no entries encodes to null rather than
        // "".
        assertFalse(empty.parseEntries(""));
        assertNull(empty.encodeEntries());
    }

    @Test
    public void clientStateSurvivesExtraJson()
    {
        NaviCard card = new NaviCard();
        card.transientValue = 2;
        card.refreshTime = 30;
        card.switchText = "On";
        card.showHeader = false;
        card.relatedCard = 5;
        card.error = true;
        // refreshState writes all six fields into extraJson. A new card given only that text gets
        // every value back through restoreState.
        card.refreshState();

        NaviCard read = new NaviCard();
        read.extraJson = card.extraJson;
        read.restoreState();
        assertEquals(2, read.transientValue);
        assertEquals(30, read.refreshTime);
        assertEquals("On", read.switchText);
        assertFalse(read.showHeader);
        assertEquals(5, read.relatedCard);
        assertTrue(read.error);
    }

    @Test
    public void defaultsWriteNothingAndBadJsonIsKept()
    {
        NaviCard card = new NaviCard();
        // With every field at its default, refreshState leaves extraJson null.
        card.refreshState();
        assertNull(card.extraJson);

        card.extraJson = "{not json";
        card.switchText = "On";
        card.refreshState();
        // extraJson that does not parse as JSON stays as it was, even though switchText changed.
        assertEquals("{not json", card.extraJson);
    }

    @Test
    public void copyHasItsOwnEntryList()
    {
        NaviCard card = new NaviCard();
        card.parseEntries("3,News;");
        NaviCard copy = card.copy();
        // The copy holds both a separate list and separate entries: changing the copy's first
        // value leaves the original's "News" unchanged.
        assertNotSame(card.entries, copy.entries);
        copy.entries.get(0).value = "Other";
        assertEquals("News", card.entries.get(0).value);
    }
}
