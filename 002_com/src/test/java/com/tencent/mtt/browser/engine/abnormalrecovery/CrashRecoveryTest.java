/*
 * Drives the program through a crash and a restart, split over two methods that run in name order.
 * a_ opens two pages through the window list, waits for three files in the data directory's
 * "abnormal" folder, and copies them into KEPT. b_ copies them back, taps the tip's button, and
 * expects two tabs holding a_'s URLs in the same order. KEPT is all the two methods share, so b_
 * cannot pass alone.
 */
package com.tencent.mtt.browser.engine.abnormalrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.push.tips.PushTipView;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Two pages open when the process dies without an exit (the first method: its files are what the dead process left)
 * come back at the next start (the second method, a new process: a sandbox of its own), through the tip that offers
 * the last session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashRecoveryTest {
    /**
     * A relative path under the working directory, outside the TemporaryFolder rule that is
     * emptied after each method, which is why the saved files outlive a_.
     */
    private static final File KEPT = new File("target/crash-recovery-test");

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.engine.abnormalrecovery.CrashRecoveryTest.crash")
    public void a_twoPagesOpenAtACrash() throws Exception {
        FlagSettings.addFlag(4); // not a first boot
        StartProgram.run("https://example.com/a", dir.newFile("a.png"));
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        window.findViewById(1).findViewById(103).performClick();
        // The click above opens the window list; isShowing turning true confirms it before its
        // card view is read.
        waitFor(MultiWindowManager::isShowing);
        // the window list's new-window button
        ((ViewGroup) MultiWindowManager.getInstance().getCardView().getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> !MultiWindowManager.isShowing());
        StartProgram.run("https://example.org/b", dir.newFile("b.png"));

        File saved = new File(BrowserFileHelper.getDataDir(), "abnormal");
        waitFor(() -> saved.list() != null && saved.list().length == 3); // commonData and a file per page
        KEPT.mkdirs();
        // Old copies from an earlier run are removed first, so b_ sees only this run's three
        // files.
        for (File f : KEPT.listFiles()) f.delete();
        for (File f : saved.listFiles()) Files.copy(f.toPath(), new File(KEPT, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.engine.abnormalrecovery.CrashRecoveryTest.restart")
    public void b_comeBackAtTheNextStart() throws Exception {
        // Run on its own, b_ finds KEPT missing or short of three files and fails with this
        // message.
        assertTrue("the crashed run's files (run the whole class)", KEPT.list() != null && KEPT.list().length == 3);
        FlagSettings.addFlag(4);
        File saved = new File(BrowserFileHelper.getDataDir(), "abnormal");
        saved.mkdirs();
        for (File f : KEPT.listFiles()) Files.copy(f.toPath(), new File(saved, f.getName()).toPath());

        // The restart gets no URL of its own; the URLs checked below are the ones a_ opened.
        StartProgram.run("", dir.newFile("restart.png"));
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        List<PushTipView> tip = find(window, PushTipView.class);
        assertTrue(tip.get(0).isShown());
        find(tip.get(0), StyledButton.class).get(0).performClick();
        List<BrowserTab> tabs = BrowserEngine.getInstance().getTabManager().getTabs();
        // Waits for two tabs and a page in the second, since both URL checks read getCurrentPage.
        waitFor(() -> tabs.size() == 2 && tabs.get(1).getCurrentPage() != null);
        assertEquals("https://example.com/a", tabs.get(0).getCurrentPage().getUrl());
        assertEquals("https://example.org/b", tabs.get(1).getCurrentPage().getUrl());
    }

    /**
     * Searches depth-first in child order; a matching view is added but its children are not
     * searched, so a PushTipView inside another yields only the outer one.
     */
    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) out.add(type.cast(v));
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /**
     * Polls up to 200 rounds, each advancing the main looper by 50 ms and sleeping 20 ms of real
     * time for other threads. That is at most 10 s of looper time before the final check fails the
     * test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
