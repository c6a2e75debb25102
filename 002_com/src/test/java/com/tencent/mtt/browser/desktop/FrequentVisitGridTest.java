/*
 * Reuses AccountWindowTest's steps with this test's WupReplies rule, so the sign-in runs against
 * canned server replies. A reply for the fast-link request, with two links, is registered before
 * signIn. The start page is then measured and laid out again and again until TextViews with both
 * titles appear. Finally the frequent-visit activity is resolved from its action through the
 * package manager and built directly, and one of its cells is clicked to check the intent it
 * starts.
 */
package com.tencent.mtt.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The fast links the sync after a sign-in fetches (appcenter.getSKeyFastLink) show at once on the start page's grid,
 * and fill the frequent-visit grid of the desktop shortcut, whose cell opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.desktop.FrequentVisitGridTest")
public class FrequentVisitGridTest {
    /**
     * Supplies the canned server replies shared with the helper below.
     */
    @Rule
    public WupReplies folder = new WupReplies();
    /**
     * Another test class, used here only as a helper for start-up, sign-in and waiting.
     */
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void syncedFastLinksFillTheGrids() throws Exception {
        // Set before start(), so the program started there answers from this rule.
        steps.folder = folder;
        steps.start();
        // Registered before signIn, so the sync that signing in starts finds it; the two links
        // have uuids 9396 and 9548 and titles Nine and Maps.
        folder.reply("appcenter.getSKeyFastLink", "{\"\": 0, \"rsp\": {\"class\": \"MTT.SKeyAppListRsp\", \"key\": \"k1\","
                + " \"comments\": \"c1\", \"links\": [{\"category\": 1, \"uuid\": \"9396\", \"title\": \"Nine\", \"url\":"
                + " \"http://example.com/9396\"}, {\"category\": 1, \"uuid\": \"9548\", \"title\": \"Maps\", \"url\":"
                + " \"http://example.com/9548\"}]}}");
        steps.signIn("12345678", "secret1");
        View home = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        // steps.waitFor returns a boolean, and asserting it makes a timeout fail right here.
        assertTrue(steps.waitFor(() -> {
            // laid out as when the user comes back from the sign-in window
            home.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            // Measured at exactly 320 by 470 and laid out at the same size, so the grid's cells
            // have real bounds before the TextViews are searched.
            home.layout(0, 0, 320, 470);
            return PageDownloadTest.find(home, TextView.class, "Nine") != null && PageDownloadTest.find(home, TextView.class, "Maps") != null;
        }));

        // the desktop shortcut's grid, as the launcher starts it
        Intent open = new Intent("com.android.browserirob.action.frequentvisit");
        // Resolving the action through the package manager finds the activity declared for it
        // without naming its class.
        ResolveInfo component = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        Activity grid = Robolectric.buildActivity(Class.forName(component.activityInfo.name).asSubclass(Activity.class), open)
                .setup().get();
        // The cell's view id is the link's uuid, 9396, from the reply above.
        View cell = grid.getWindow().getDecorView().findViewById(9396);
        // The cell's second child holds the link's title.
        assertEquals("Nine", ((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString());
        cell.performClick();
        // The click starts an activity, which Robolectric records on the grid activity instead of
        // launching it.
        Intent started = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals("com.android.browserirob.action.SHORTCUT", started.getAction());
        assertEquals("http://example.com/9396", started.getDataString());
    }
}
