/*
 * Exercises the report log kept by SnapshotStore, the shared instance from getInstance, by
 * recording actions and reading them back through queryAll. Each test first opens the database,
 * empties it and turns notification off, so rows left by another test cannot change what is read.
 * The first test checks that beginRecord drops unsent reports while visits stay. The second checks
 * the position recorded for an added link.
 */
package com.tencent.mtt.base.account.fastlink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SnapshotStoreReportTest {

    /**
     * Turns each entry into "type:appId:count" and sorts the strings, so the comparison does not
     * depend on the order queryAll returns; a null result gives an empty list.
     */
    private static ArrayList<String> rows(SnapshotStore store) {
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<ActionEntry> entries = store.queryAll();
        if (entries != null) {
            for (ActionEntry entry : entries) {
                rows.add(entry.action.type + ":" + entry.action.link.appId + ":" + entry.action.link.count);
            }
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void aNewReportDropsTheUnsentReportRowsAndKeepsTheOtherActions() {
        SnapshotStore store = SnapshotStore.getInstance();
        store.initDatabase();
        store.clearAll();
        store.setNotifyEnabled(false);
        store.recordReport(11, SnapshotStore.makeKeyPair(6, 0));
        store.recordReport(12, SnapshotStore.makeKeyPair(6, 0));
        store.recordVisit(13, "visited");
        store.recordVisit(13, "visited");

        // Reports 11 and 12 were recorded before this call; the two visits to 13 come back as a
        // single row of type 2 with count 2.
        store.beginRecord();
        store.recordReport(12, SnapshotStore.makeKeyPair(6, 0));

        // The visits stay, counted on the link; of the reports only the new one is left.
        ArrayList<String> expected = new ArrayList<String>();
        expected.add("2:13:2");
        expected.add("4:12:0");
        assertEquals(expected, rows(store));
    }

    @Test
    public void anAddedLinkIsRecordedWithoutAPosition() {
        SnapshotStore store = SnapshotStore.getInstance();
        store.initDatabase();
        store.clearAll();
        store.setNotifyEnabled(false);
        AccountInfo2 item = new AccountInfo2("News", "http://news.example/");
        item.id = 21;
        item.state = 1;
        store.onItemAdded(item);
        ArrayList<ActionEntry> entries = store.queryAll();
        assertEquals(1, entries.size());
        // The single row for the added item holds an empty position string, not null.
        assertEquals("", entries.get(0).action.link.position);
    }
}
