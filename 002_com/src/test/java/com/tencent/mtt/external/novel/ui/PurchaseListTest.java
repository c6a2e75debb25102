/*
 * Runs the bought-books path through the real UI. Replies for the token (8) and buy-record (23)
 * commands are set first. AccountWindowTest's steps then start the program and sign in. Next the
 * shelf address opens, the shelf page's view 104 leads to the personal center, and that page's
 * view 106 leads to the purchase list, whose texts are checked. Every wait in this class drives
 * the main looper and redraws the main window's decor, so pages that slide in reach their final
 * layout.
 */
package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Signed in, the shelf's personal center lists the books bought, as the novel server gives them: title and author,
 * never the cover's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.PurchaseListTest")
public class PurchaseListTest {
    /**
     * Handed to the AccountWindowTest steps as well, so sign-in and the novel pages read the same
     * replies.
     */
    @Rule
    public WupReplies folder = new WupReplies();
    /**
     * Must be set before this class's own waitFor runs, since each turn of it draws this view.
     */
    private View decor;

    @Test
    public void theRecordsShowTheBooksBought() throws Exception {
        BookReadTest.reply(folder, 8, "{\"class\": \"MTT.TerminalGetTokenRsp\", \"userId\": {\"id\": \"token-1\"}}");
        // One record that carries a cover address next to its title and author, so the list can be
        // checked for showing the first two but not the address.
        BookReadTest.reply(folder, 23, "{\"class\": \"MTT.GetBuyRecordRsp\", \"records\": [{\"bookId\": \"2001\","
                + " \"title\": \"Book One\", \"author\": \"Writer\", \"coverUrl\": \"https://example.com/cover.png\"}]}");
        // Borrows another test's start and sign-in steps; its folder is replaced before start() so
        // it serves these replies.
        AccountWindowTest steps = new AccountWindowTest();
        steps.folder = folder;
        steps.start();
        steps.signIn("12345678", "secret1");
        // This wait uses the steps' own loop, because decor is not set yet.
        assertTrue(steps.waitFor(() -> steps.accounts.isLogined2()));

        decor = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        BrowserEngine.getInstance().openUrl("qb://ext/novel/shelf", (byte) 5, 33);
        // Finds the shelf page by class, with no text to match, searching the main decor again on
        // each turn.
        assertTrue(waitFor(() -> PageDownloadTest.find(decor, NovelShelfPage.class, null) != null));
        click(PageDownloadTest.find(decor, NovelShelfPage.class, null), 104);
        assertTrue(waitFor(() -> PageDownloadTest.find(decor, PersonalCenterPage.class, null) != null));
        click(PageDownloadTest.find(decor, PersonalCenterPage.class, null), 106);
        // The title showing means the records have arrived; only then are the list's texts
        // gathered.
        assertTrue(waitFor(() -> PageDownloadTest.find(decor, TextView.class, "Book One") != null));
        View list = PageDownloadTest.find(decor, PurchaseListPage.class, null);
        List<String> texts = PageDownloadTest.texts(list, new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Writer"));
        // The assertion message prints every text found, so a failure shows what the list held.
        assertFalse(texts.toString(), texts.contains("https://example.com/cover.png"));
    }

    /** Clicks the page's view with the id once it shows. */
    private void click(View page, int id) throws InterruptedException {
        // The view has to exist and be shown before the click, or findViewById below could return
        // null.
        assertTrue(waitFor(() -> page.findViewById(id) != null && page.findViewById(id).isShown()));
        // A condition that never holds runs exactly 20 turns, about 20 × (50 ms looper + 20 ms
        // sleep), letting the slide finish before the click.
        waitFor(() -> false, 20); // the page slides in
        page.findViewById(id).performClick();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 turns amount to about 4 s of real sleep and 10 s of looper time.
        return waitFor(condition, 200);
    }

    /** Lets the program run, drawing the main window between its steps, until the condition holds. */
    private boolean waitFor(BooleanSupplier condition, int turns) throws InterruptedException {
        // The condition is checked before each turn, so one that already holds costs no turn; the
        // final check gives the result either way.
        for (int i = 0; i < turns && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Drawing into a throwaway bitmap of at least 1×1 runs draw as a screen would, even
            // while the window still has no size.
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
