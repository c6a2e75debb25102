/*
 * Checks AppSettings and PublicSettings on a BrowserEngine set up on the Robolectric application.
 * Rotation and gesture values written through setters are read back through differently named
 * getters and cleared by resetAll. The skin name decides getDayOrNight. On the clear-data page,
 * the clear button is disabled once all six switches are off.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Settings read under one name and written under another reach each other; a reset restores defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJoinTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Every test gets an engine on the application context. The third test also starts the program
     * on the clear page.
     */
    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        BrowserEngine.initEngine(app);
        BrowserEngine.getInstance().setContext(app);
    }

    @Test
    public void theRotationTheMenuSetsIsTheOneTheRotationManagerReadsAndAResetClearsIt()
    {
        AppSettings settings = BrowserEngine.getInstance().getPreferences();
        // setRotateScreen(3) is read back by getOrientationSetting as 3, and
        // setGestureMovePage(true) is read back by getFlipConfig.
        settings.setRotateScreen(3);
        settings.setGestureMovePage(true);
        assertEquals(3, settings.getOrientationSetting());
        assertTrue(settings.getFlipConfig());

        settings.resetAll();
        // After resetAll, orientation reads 1 and flip reads false.
        assertEquals(1, settings.getOrientationSetting());
        assertFalse(settings.getFlipConfig());
    }

    @Test
    public void webPagesDrawByDayUnlessTheNightSkinIsOn()
    {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        // "night_mode" makes getDayOrNight false. Another name, such as "lsjd", makes it true and
        // is stored as the current skin.
        settings.setSkinName530835("night_mode");
        assertFalse(settings.getDayOrNight());
        settings.setSkinName530835("lsjd");
        assertTrue(settings.getDayOrNight());
        assertEquals("lsjd", settings.getCurrentSkinName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "com.tencent.mtt.browser.setting.SettingsJoinTest")
    public void untickingEveryRowOfTheClearDataPageLeavesItsButtonOff() throws Exception
    {
        StartProgram.run("qb://setting/clear", dir.newFile("clear.png"));
        // The page is found by searching the current activity's views, because the program opened
        // it from the URL.
        ClearDataSettingsPage page = find(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView());
        for (SettingItemView row : new SettingItemView[] {page.cacheSwitch, page.tempFilesSwitch, page.historySwitch,
                page.cookiesSwitch, page.videoCacheSwitch, page.savedDataSwitch})
        {
            // Only checked rows are clicked, so each one goes from on to off and no row is turned
            // back on.
            if (row.isChecked())
                row.performClick();
        }
        assertFalse(page.clearButton.isEnabled());
    }

    /**
     * Depth-first search in child order. It returns the first ClearDataSettingsPage found, or
     * null. For a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static ClearDataSettingsPage find(View v)
    {
        if (v instanceof ClearDataSettingsPage)
            return (ClearDataSettingsPage) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            ClearDataSettingsPage page = find(((ViewGroup) v).getChildAt(i));
            if (page != null)
                return page;
        }
        return null;
    }
}
