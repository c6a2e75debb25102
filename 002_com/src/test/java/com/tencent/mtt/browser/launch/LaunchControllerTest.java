package com.tencent.mtt.browser.launch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchControllerTest {

    private static int modeOf(Intent intent) {
        LaunchController controller = LaunchController.getInstance();
        controller.setModeFromIntent(intent);
        return controller.getMode();
    }

    /** The intent a launch starts with picks what the window opens on: a page, the download list, a share ... */
    @Test
    public void launchIntentPicksTheStartMode() {
        assertEquals(4, modeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))));
        assertEquals(1, modeOf(new Intent("com.android.browserirob.action.SHOWDOWNLOAD")));
        assertEquals(17, modeOf(new Intent("com.android.browserirob.action.FASTSPREAD")));
        // the browser's own search action carries its text in "quary"
        assertEquals(4, modeOf(new Intent("com.android.browserirob.action.SEARCH").putExtra("quary", "weather")));
        assertEquals(0, modeOf(null));
    }

    /** A download-list intent re-delivered from history (flag 0x100000) and a search without text open plainly. */
    @Test
    public void staleOrEmptyIntentsOpenPlainly() {
        assertEquals(0, modeOf(new Intent("com.android.browserirob.action.SHOWDOWNLOAD").addFlags(0x100000)));
        assertEquals(0, modeOf(new Intent("com.android.browserirob.action.SEARCH")));
        assertEquals(0, modeOf(new Intent(Intent.ACTION_VIEW)));
    }
}
