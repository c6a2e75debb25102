/*
 * Reaches the bookmark content provider through the application's ContentResolver after a full
 * start-up, as another app would. The first test inserts three rows, two with a parent_uuid and
 * one without. It then queries, updates and deletes with where clauses and bound arguments, and
 * checks the update through the bookmark manager. The other two tests reach special update paths
 * by URI: update_all_order, which sets order_index, and update_items_by_batch, which takes a
 * serialized list of BookmarkOperation under batch_operation_key.
 */
package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another app adds (to the root when it names no folder), finds, renames and deletes the browser's bookmarks through its
 * provider with a where clause.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.bookmark.engine.BookmarkProviderTest")
public class BookmarkProviderTest {
    /**
     * Fresh folder per test run for the file given to StartProgram.run.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void queryUpdateAndDeleteTakeAWhereClause() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Two rows, P0 at .../0 and P1 at .../1, both given the same parent_uuid value.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("title", "P" + i);
            values.put("url", "https://provider.example/" + i);
            values.put("parent_uuid", 819087957);
            resolver.insert(BookmarkUris.BOOKMARK_URI, values);
        }
        ContentValues loose = new ContentValues(); // no folder given: it goes to the root
        loose.put("title", "P2");
        loose.put("url", "https://provider.example/2");
        // A non-null URI from insert is the only check that the row without a folder was accepted.
        assertNotNull(resolver.insert(BookmarkUris.BOOKMARK_URI, loose));
        String[] both = {"https://provider.example/0", "https://provider.example/1"};
        // Each url placeholder gets its own bound argument; P2 at .../2 is not matched, so the
        // count is 2.
        try (Cursor c = resolver.query(BookmarkUris.BOOKMARK_URI, new String[] {"title"}, "url = ? or url = ?", both, null)) {
            assertEquals(2, c.getCount());
        }
        // Among the three rows the pattern %/1 matches only .../1, so the first row's title is P1.
        try (Cursor c = resolver.query(BookmarkUris.BOOKMARK_URI, new String[] {"title"}, "url like ?",
                new String[] {"%/1"}, null)) {
            c.moveToFirst();
            assertEquals("P1", c.getString(0));
        }

        ContentValues rename = new ContentValues();
        rename.put("title", "Renamed");
        // The url values are all different, so each call is expected to touch exactly one row.
        assertEquals(1, resolver.update(BookmarkUris.BOOKMARK_URI, rename, "url = ?", new String[] {both[0]}));
        assertEquals(1, resolver.delete(BookmarkUris.BOOKMARK_URI, "url = ?", new String[] {both[1]}));
        // Read back through the bookmark manager rather than the provider, so the provider's
        // update must show in the program's own bookmark data.
        assertEquals("Renamed", BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(both[0]));
        // A null projection and an upper-case OR; of .../0 and .../1 only the renamed .../0 is
        // left after the delete.
        try (Cursor c = resolver.query(BookmarkUris.BOOKMARK_URI, null, "url = ? OR url = ?", both, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void anOrderUpdateSetsItsValuesWhereTheClauseHolds() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One-element array so it serves both as the inserted value and as the selection
        // arguments.
        String[] url = {"https://provider.example/order"};
        ContentValues values = new ContentValues();
        values.put("title", "O");
        values.put("url", url[0]);
        resolver.insert(BookmarkUris.BOOKMARK_URI, values);
        ContentValues order = new ContentValues();
        order.put("order_index", 7);
        // The URI path, not the plain bookmark URI, chooses the order update; the where clause
        // limits it to this url.
        resolver.update(Uri.parse("content://" + BookmarkUris.AUTHORITY + "/update_all_order"), order, "url = ?", url);
        try (Cursor c = resolver.query(BookmarkUris.BOOKMARK_URI, new String[] {"order_index"}, "url = ?", url, null)) {
            c.moveToFirst();
            // Reading back 7 shows the value landed on the matching row.
            assertEquals(7, c.getInt(0));
        }
    }

    @Test
    public void aBatchUpdateOfTypeFiveSetsItsValuesWhereTheClauseHolds() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String url = "https://provider.example/batch";
        ContentValues values = new ContentValues();
        values.put("title", "B");
        values.put("url", url);
        resolver.insert(BookmarkUris.BOOKMARK_URI, values);
        BookmarkOperation op = new BookmarkOperation(BookmarkOperation.RAW_SQL, "url = '" + url + "'");
        op.values.put("title", "Batched");
        ArrayList<BookmarkOperation> batch = new ArrayList<BookmarkOperation>();
        batch.add(op);
        ContentValues bytes = new ContentValues();
        // The whole batch travels as one serialized byte value; selection and arguments are null
        // because the operation carries its own condition.
        bytes.put("batch_operation_key", ObjectSerializer.serialize(batch));
        resolver.update(Uri.parse("content://" + BookmarkUris.AUTHORITY + "/update_items_by_batch"), bytes, null, null);
        // Checked through the bookmark manager, so the batch must have written to the stored
        // bookmark.
        assertEquals("Batched", BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(url));
    }
}
