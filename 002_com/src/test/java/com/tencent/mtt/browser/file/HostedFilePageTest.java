/*
 * Checks that HostedFilePage forwards createInitialView, setEditMode and onReload to its
 * controller as onStart, setEditMode and onRefresh, in call order. Edit mode set before any
 * controller is kept by the page itself.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostedFilePageTest {
    @Test
    public void hostedPageHandsEditModeStartAndReloadToItsController() {
        final List<String> calls = new ArrayList<>();
        HostedFilePage page = new HostedFilePage(RuntimeEnvironment.getApplication(), new FilePageParam((byte) 3));
        // Without a controller the calls only keep the page's own state.
        page.createInitialView();
        page.onReload();
        page.setEditMode(true);
        assertTrue(page.isEditMode());

        // Only these three methods are overridden, so any other call reaching the controller goes
        // unrecorded.
        page.setController(new NoOpFileListener() {
            @Override
            public void onStart() { calls.add("start"); }

            @Override
            public void onRefresh() { calls.add("refresh"); }

            @Override
            public void setEditMode(boolean enabled) { calls.add("edit " + enabled); }
        });
        page.createInitialView();
        page.setEditMode(false);
        page.onReload();

        // Only three entries: the calls made before setController reached no controller, so no
        // "edit true" appears.
        assertEquals(Arrays.asList("start", "edit false", "refresh"), calls);
    }
}
