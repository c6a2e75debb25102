/*
 * Starts the program with the shared two-headline reply, opens the portal, and waits until the
 * window's texts include both headlines. It then gathers every PortalPage in the window. It takes
 * the first TextView text under the first page's first child as the tab's name. Then it clicks the
 * view with id 4 on that page. Finally it checks that the newest dialog is a showing
 * ReadPortalDialog whose texts include that name.
 */
package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The news portal the program opens loads its first tab from the reader server, and its tab editor lists the tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.PortalPageTest")
public class PortalPageTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void thePortalsFirstTabListsTheServersSummariesAndItsEditorListsTheTab() throws Exception {
        folder.reply("coolRead.getSummary", NewsListTest.SUMMARIES);
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/read/portal", (byte) 6, 33);
        // Unlike the channel tests, the decor view is read only once. So the portal must appear in
        // the activity that is current right after openUrl returns.
        View window = FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
        List<PortalPage> portal = new ArrayList<PortalPage>();
        for (long end = System.currentTimeMillis() + 20000; !PageDownloadTest.texts(window, new ArrayList<String>()).contains("Second headline")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = PageDownloadTest.texts(window, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("First headline") && shown.contains("Second headline"));

        // the tab bar's add button opens the tab editor, which shows the portal's tab as a checkable cell
        find(window, PortalPage.class, portal);
        // get(0) throws if no PortalPage or no TextView under its first child was found, which
        // fails the test here.
        String tab = find(portal.get(0).getChildAt(0), TextView.class, new ArrayList<TextView>()).get(0).getText().toString();
        portal.get(0).findViewById(4).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof ReadPortalDialog && editor.isShowing());
        List<String> tabs = PageDownloadTest.texts(editor.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(tab + " in " + tabs, tabs.contains(tab));
    }

    /**
     * Collects every view of the type depth-first into found, whether it is shown or not. It
     * returns that same list, so callers can pass in a fresh list and use the result directly.
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
