/*
 * Opens the skin page through StartProgram, picks the night skin and then the day skin by title,
 * and after each pick waits for the engine's settings to report the new mode. A pick is a click on
 * the parent of the titled cell. The cell's selected state tells which skin shows as picked.
 * waitFor covers the gap between the click and the setting change by running main-looper work and
 * sleeping in turns.
 */
package com.tencent.mtt.base.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The skin page (qb://setting/skin) lists the built-in skins, day and night; picking one applies it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.base.resource.BuiltInSkinsTest")
public class BuiltInSkinsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void pickingASkinOnTheSkinPageAppliesIt() throws Exception {
        StartProgram.run("qb://setting/skin", dir.newFile("skins.png"));
        View page = FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        // getDayOrNight reads true for day, so the night pick waits for false and the day pick for
        // true.
        View night = pick(page, "night_mode");
        assertTrue(waitFor(() -> !settings.getDayOrNight()));
        assertTrue(night.isSelected());
        View day = pick(page, "lsjd");
        assertTrue(waitFor(settings::getDayOrNight));
        assertTrue(day.isSelected());
        assertFalse(night.isSelected());
    }

    /** Taps the skin's cell; its picture and title, which show as picked. */
    private static View pick(View page, String title) {
        // The TextView's parent is the cell whose selection is checked; the click goes one level
        // higher, to the cell's own parent.
        View cell = (View) PageDownloadTest.find(page, TextView.class, title).getParent();
        ((View) cell.getParent()).performClick();
        return cell;
    }

    /**
     * Up to 100 rounds, each running 50 ms of main-looper time and sleeping 20 ms of real time. It
     * returns the condition's value after the last round, so a timeout shows as false.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
