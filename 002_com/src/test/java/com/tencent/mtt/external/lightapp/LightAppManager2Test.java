/*
 * Checks that LightAppManager2 counts a light app as loaded while SnapshotManager holds a visible
 * start-page link with its app id. The test empties the shared SnapshotManager and adds a link
 * with id 321. It then checks lookup by id and by URL, and finally hides the link and removes it.
 */
package com.tencent.mtt.external.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightAppManager2Test {
    @Test
    public void aLightAppIsLoadedWhileItsLinkStandsOnTheStartPage() {
        SnapshotManager links = SnapshotManager.getInstance();
        // the manager outlives other tests: start from an empty start page
        for (AccountInfo2 other : links.getAllItems()) {
            // Removes every existing item by app id, so links left by earlier tests cannot make
            // the first check pass.
            links.removeItem(other.getAppId());
        }
        assertFalse(LightAppManager2.isAppLoaded(321));

        // Only the name, URL and app id 321 matter here; the other arguments are null, empty or
        // false.
        links.addApp("Weather", "http://weather.example/app", null, null, 321, "", null, null, false);
        assertTrue(LightAppManager2.isAppLoaded(321));
        assertEquals(321, LightAppManager2.getInstance().getAppInfoByUrl("http://weather.example/app").appId);
        // A URL with no matching link yields null.
        assertNull(LightAppManager2.getInstance().getAppInfoByUrl("http://other.example/"));

        // A link hidden by the server no longer counts, nor one the user deleted.
        links.getItem(321).hidden = true;
        assertFalse(LightAppManager2.isAppLoaded(321));
        links.getItem(321).hidden = false;
        links.removeItem(321);
        assertFalse(LightAppManager2.getInstance().checkAppLoaded(321));
    }
}
