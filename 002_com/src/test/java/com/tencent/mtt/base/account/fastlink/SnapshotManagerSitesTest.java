/*
 * Saves lists of sites into the SnapshotManager singleton and counts its visible items. Counts are
 * taken relative to what the singleton held before, since it may already hold items.
 */
package com.tencent.mtt.base.account.fastlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SnapshotManagerSitesTest {

    private static AccountInfo2 site(String title, String url) {
        AccountInfo2 site = new AccountInfo2();
        site.title = title;
        site.url = url;
        return site;
    }

    @Test
    public void keptSitesAreAddedOnceEachUntilTheGridIsFull() {
        SnapshotManager manager = SnapshotManager.getInstance();
        int before = manager.countVisible();
        ArrayList<AccountInfo2> sites = new ArrayList<AccountInfo2>();
        sites.add(site("a", "http://a.example/"));
        // This has the same URL as "a" under another title, so the three sites add only two items.
        sites.add(site("a again", "http://a.example/"));
        sites.add(site("b", "http://b.example/"));
        manager.saveSites(sites, false);
        assertEquals(before + 2, manager.countVisible());
        assertNotNull(manager.findByUrl("http://b.example/"));

        ArrayList<AccountInfo2> many = new ArrayList<AccountInfo2>();
        for (int i = 0; i < SnapshotManager.MAX_ITEMS; i++) {
            many.add(site("s" + i, "http://s" + i + ".example/"));
        }
        // MAX_ITEMS fresh sites leave exactly MAX_ITEMS visible, whatever the grid held before.
        manager.saveSites(many);
        assertEquals(SnapshotManager.MAX_ITEMS, manager.countVisible());
    }
}
