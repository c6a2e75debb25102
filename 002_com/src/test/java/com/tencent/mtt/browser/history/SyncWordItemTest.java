/*
 * Checks SyncWordItem against server AssociationalWordInfo suggestions: copyFrom puts the word in
 * the title, the keyword in url and the link in extendUrl, sameContent compares that content, and
 * matches identifies the same word. Matching by word needs an equal positive itemId and ignores
 * case, an item with a struct matches by its decoded key, and validity needs an id together with a
 * subtitle or a struct. parseStruct gives null for an unknown type, empty bytes or null, and the
 * last test saves a search word through HistoryManager and reads both of its times back.
 */
package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import MTT.AssStructData;
import MTT.AssWordAstro;
import MTT.AssociationalWordInfo;

/** How a stored input word is matched with, and refreshed from, a server suggestion, and how a search word is saved. */
@RunWith(RobolectricTestRunner.class)
public class SyncWordItemTest
{
    /**
     * Each built suggestion has the subtitle open, so only the arguments vary between cases.
     */
    private static AssociationalWordInfo info(String word, String keyword, int itemId, String url)
    {
        AssociationalWordInfo info = new AssociationalWordInfo();
        info.word = word;
        info.keyword = keyword;
        info.itemId = itemId;
        info.url = url;
        info.subtitle = "open";
        return info;
    }

    @Test
    public void aWordRefreshedFromASuggestionKeepsItsTypedTextApartFromTheLink()
    {
        SyncWordItem item = new SyncWordItem();
        AssociationalWordInfo info = info("weather", "wea", 3, "http://w.example/");
        item.copyFrom(info);

        assertEquals("weather", item.getTitle());
        assertEquals("wea", item.url);
        assertEquals("http://w.example/", item.extendUrl);
        assertTrue(item.sameContent(info));

        // A new link changes the content but the word still matches by its typed text.
        info.url = "http://w2.example/";
        assertFalse(item.sameContent(info));
        assertTrue(item.matches(info));
    }

    @Test
    public void aWordMatchesByWordOnlyWithTheSamePositiveId()
    {
        SyncWordItem item = new SyncWordItem("news", "");
        item.url = "";
        item.itemId = 5;
        // NEWS against news with id 5 on both sides matches, so the word comparison ignores case;
        // ids 6 against 5, or 0 on both sides, do not match.
        assertTrue(item.matches(info("NEWS", "x", 5, "")));
        assertFalse(item.matches(info("news", "x", 6, "")));
        item.itemId = 0;
        assertFalse(item.matches(info("news", "x", 0, "")));
    }

    @Test
    public void aStructMatchesByItsKeyWhateverTheText()
    {
        AssWordAstro astro = new AssWordAstro();
        astro.key = "leo";
        AssStructData data = new AssStructData();
        data.type = 3;
        // The key leo is serialized into type-3 struct bytes; the item's texts other and text
        // differ from the info's a and b, so the match can come only from the struct.
        data.bytes = astro.toByteArray();
        AssociationalWordInfo info = info("a", "b", 0, "");
        info.structData = data;

        SyncWordItem item = new SyncWordItem("other", "text");
        item.structType = 3;
        item.structBytes = data.bytes;
        assertTrue(item.hasStruct());
        assertTrue(item.isValid());
        assertTrue(item.matches(info));
    }

    @Test
    public void validityNeedsAnIdWithSubtitleOrAStruct()
    {
        SyncWordItem item = new SyncWordItem("t", "k", 2, 0, "subtitle", "u", "");
        assertEquals("subtitle", item.subtitle);
        assertTrue(item.isValid());
        // With itemId set to 0, the same item is invalid even though its subtitle stays.
        item.itemId = 0;
        assertFalse(item.isValid());
    }

    @Test
    public void unknownTypesAndMissingBytesDecodeToNothing()
    {
        assertNull(SyncWordItem.parseStruct(new byte[] {1, 2, 3}, 99));
        assertNull(SyncWordItem.parseStruct(new byte[0], 3));
        assertNull(SyncWordItem.parseStruct(null, 3));
    }

    @Test
    public void aSavedSearchWordKeepsItsTimeApartFromItsServerVersion()
    {
        SyncWordItem item = new SyncWordItem("weather", "weather");
        item.timestamp = 1000L;
        item.lastVisitTime = 7L; // the server's version of the row
        HistoryManager history = new HistoryManager();
        // The search table has to exist before saveSearch writes to it.
        history.createSearchTable();
        history.saveSearch(item);

        SyncWordItem row = history.listSearchSince(0L).get(0);
        // The timestamp of 1000 and the lastVisitTime of 7 come back as separate values, neither
        // overwriting the other.
        assertEquals(1000L, row.timestamp);
        assertEquals(7L, row.lastVisitTime);
    }
}
