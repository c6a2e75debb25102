package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings read under one name and written under another reach each other; a reset restores defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJoinTest
{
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
        settings.setRotateScreen(3);
        settings.setGestureMovePage(true);
        assertEquals(3, settings.getOrientationSetting());
        assertTrue(settings.getFlipConfig());

        settings.resetAll();
        assertEquals(1, settings.getOrientationSetting());
        assertFalse(settings.getFlipConfig());
    }

    @Test
    public void webPagesDrawByDayUnlessTheNightSkinIsOn()
    {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        settings.setSkinName530835("night_mode");
        assertFalse(settings.getDayOrNight());
        settings.setSkinName530835("lsjd");
        assertTrue(settings.getDayOrNight());
        assertEquals("lsjd", settings.getCurrentSkinName());
    }
}
