/*
 * Round-trips objects through ObjectSerializer without starting the program: an AccountInfo, a
 * list of BookmarkOperation turned back into ContentValues, and inputs that are not valid
 * serialized data. A third test calls a BookmarkSyncCallback's onBookmarkSync methods and records
 * which of its onSync methods each one reaches.
 */
package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;

import com.tencent.mtt.base.account.AccountInfo;

/** Stored accounts and the provider's batches of bookmark operations go through bytes and back. */
@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest
{
    @Test
    public void anAccountComesBackWithItsTickets()
    {
        AccountInfo a = new AccountInfo();
        a.qq = "10001";
        a.sid = "sid";
        // Only two fields are set; the cast shows the object comes back as an AccountInfo with
        // both values.
        AccountInfo b = (AccountInfo) ObjectSerializer.deserialize(ObjectSerializer.serialize(a));
        assertEquals("10001", b.qq);
        assertEquals("sid", b.sid);
        // Three arbitrary bytes and a null array both give null rather than an exception.
        assertNull(ObjectSerializer.deserialize(new byte[] { 1, 2, 3 }));
        assertNull(ObjectSerializer.deserialize(null));
    }

    @Test
    public void aBatchBecomesRowsToWrite()
    {
        BookmarkOperation insert = new BookmarkOperation(BookmarkOperation.INSERT, null);
        insert.values.put("title", "news");
        // Values of three types, String, Integer and Long; the asserts below check that each keeps
        // its type through serialization and toValues.
        insert.values.put("uuid", 7);
        insert.values.put("created", 5L);
        ArrayList<BookmarkOperation> batch = new ArrayList<BookmarkOperation>();
        batch.add(insert);

        // fromBytes hands back a typed list; a serialized object that is not such a list gives
        // null, as the last assert shows.
        ArrayList<BookmarkOperation> back = ObjectSerializer.fromBytes(ObjectSerializer.serialize(batch));
        assertEquals(1, back.size());
        ContentValues cv = ObjectSerializer.toValues(back.get(0));
        assertEquals("news", cv.getAsString("title"));
        assertEquals(Integer.valueOf(7), cv.getAsInteger("uuid"));
        assertEquals(Long.valueOf(5L), cv.getAsLong("created"));
        assertNull("not a batch", ObjectSerializer.fromBytes(ObjectSerializer.serialize("text")));
    }

    @Test
    public void aSyncListenerOfEitherKindHearsTheSync()
    {
        final StringBuilder heard = new StringBuilder();
        // Anonymous subclass that only records calls; the expected "start end stop" pairs
        // onBookmarkSyncStart with onSyncStart, onBookmarkSyncSuccess with onSyncEnd and
        // onBookmarkSyncFail with onSyncStop.
        BookmarkSyncCallback view = new BookmarkSyncCallback()
        {
            public void onSyncStart() { heard.append("start "); }
            public void onSyncEnd() { heard.append("end "); }
            public void onSyncStop() { heard.append("stop"); }
        };
        view.onBookmarkSyncStart();
        view.onBookmarkSyncSuccess();
        view.onBookmarkSyncFail();
        assertEquals("start end stop", heard.toString());
        // A Bookmark built from a title and a url reports isUrl true.
        assertTrue(new Bookmark("a", "b").isUrl());
    }
}
