/*
 * Checks three model rules without a device: which shelf book matches a wanted one, how the serial
 * navigator keeps its position within the serial count, and how a copied BookInfo compares.
 */
package com.tencent.mtt.external.novel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NovelBookTest {
    @Test
    public void shelfMatchPrefersTheSameSource() {
        NovelBook other = new NovelBook("b1", 5);
        NovelBook same = new NovelBook("b1", 7);
        NovelBook wanted = new NovelBook("b1", 7);
        // Of the two b1 books, the one whose source equals the wanted book's source, 7, is
        // returned. No b2 book is listed, so that lookup gives null.
        assertSame(same, wanted.findMatchingBook(Arrays.asList(other, same), 2, false));
        assertNull(new NovelBook("b2", 7).findMatchingBook(Arrays.asList(other, same), 2, false));
        // A book of source 0 matches any source only when asked to.
        NovelBook local = new NovelBook("b1", 0);
        assertTrue(local.isSameBook(other, true));
        assertFalse(local.isSameBook(other, false));
        assertFalse(other.isSameBook(local, true));
    }

    @Test
    public void readingPositionStaysInTheBook() {
        SerialNavigator nav = new SerialNavigator();
        // With three serials, next from 3 stays at 3. Setting -4 and then going to the previous
        // serial ends at 1. Setting 9 reads back as 3.
        nav.totalSerials = 3;
        nav.setCurSerialId(3);
        nav.nextSerial();
        assertEquals(3, nav.getCurSerialId());
        nav.setCurSerialId(-4);
        nav.previousSerial();
        assertEquals(1, nav.getCurSerialId());
        nav.setCurSerialId(9);
        assertEquals(3, nav.getCurSerialId());
    }

    @Test
    public void chapterEntriesAreOneBookAndSource() {
        BookInfo a = new BookInfo();
        a.bookId = "b";
        a.cpId = 2;
        a.serialIndex = 4;
        a.serialName = "four";
        BookInfo copy = a.copy();
        // The copy must compare equal and hash alike. Changing only cpId from 2 to 3 breaks the
        // equality.
        assertEquals(a, copy);
        assertEquals(a.hashCode(), copy.hashCode());
        assertEquals(4, copy.serialIndex);
        assertEquals("four", copy.serialName);
        copy.cpId = 3;
        assertFalse(a.equals(copy));
        BookInfo empty = new BookInfo();
        assertFalse(empty.equals(empty));
    }
}
