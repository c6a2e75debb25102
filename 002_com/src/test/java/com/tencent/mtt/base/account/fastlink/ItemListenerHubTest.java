/*
 * Gives an ItemListenerHub one listener that implements both the icon and the shown interfaces,
 * and one that implements only progress. It then fires each notify call once. A listener added
 * twice, or a null one, is kept only once or not at all, and each listener hears only the calls of
 * the interfaces it implements.
 */
package com.tencent.mtt.base.account.fastlink;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;

import java.util.ArrayList;

/** One link's events reach each listener by the interfaces it implements, once per listener. */
public class ItemListenerHubTest
{
    /**
     * Records the name of each icon or shown call in the order it arrives.
     */
    static class IconAndScreen implements AccountIconListener, AccountCallback
    {
        final ArrayList<String> heard = new ArrayList<String>();

        public void onIconLoaded(AccountInfo2 item, Bitmap icon, int sequence) { heard.add("loaded"); }
        public void onIconFailed(AccountInfo2 item) { heard.add("failed"); }
        public void onIconLoading(AccountInfo2 item) { heard.add("loading"); }
        public void onIconCached(AccountInfo2 item) { heard.add("cached"); }
        public void onShown(AccountInfo2 item) { heard.add("shown"); }
    }

    static class Progress implements ProgressListener
    {
        int last = -1;

        public void onProgress(AccountInfo2 item, int progress) { last = progress; }
    }

    @Test
    public void eventsGoByInterfaceAndRepeatsAreIgnored()
    {
        IconAndScreen icons = new IconAndScreen();
        Progress progress = new Progress();
        // icons is passed to the constructor and added again, and null is added too. A size of 2
        // means the repeat and the null were both left out.
        ItemListenerHub hub = new ItemListenerHub(new AccountInfo2(), icons, 1);
        hub.addListener(icons);
        hub.addListener(null);
        hub.addListener(progress);
        assertEquals(2, hub.listeners.size());

        hub.notifyStarted();
        hub.notifyBitmapReady(null, 0);
        hub.notifyFinished();
        hub.notifyShown();
        hub.notifyProgress(40);

        // With a null bitmap, notifyBitmapReady reports a failure. Each of the four calls is heard
        // once, even though icons was given to the hub twice.
        assertEquals("[loading, failed, cached, shown]", icons.heard.toString());
        assertEquals(40, progress.last);
    }
}
