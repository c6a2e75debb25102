/*
 * Checks the cache of channel summaries in the SummaryDialog singleton, keyed by channel id.
 * Setting the same web URL again keeps the cache, while a different URL empties it and is stored
 * as the new URL.
 */
package com.tencent.mtt.browser.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class SummaryDialogTest {
    @Test
    public void summariesLastOnlyWhileThePageStaysTheSame() {
        SummaryDialog store = SummaryDialog.getInstance();
        store.setWebUrl("http://tv.example/live");
        ArrayList<String> programmes = new ArrayList<String>();
        programmes.add("news at nine");
        store.getChannelSummaries().put(7L, programmes);

        // This is the same URL as before, so the list put under channel 7 must survive.
        store.setWebUrl("http://tv.example/live");
        assertEquals(programmes, store.getChannelSummaries().get(7L));

        store.setWebUrl("http://tv.example/other");
        assertTrue(store.getChannelSummaries().isEmpty());
        assertEquals("http://tv.example/other", store.getWebUrl());
    }
}
