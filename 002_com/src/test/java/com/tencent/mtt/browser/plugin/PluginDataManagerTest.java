package com.tencent.mtt.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MTT.UniPluginRsp;

import android.app.Application;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in catalog the plug-in service hands out, over the jar plug-ins the browser knows. */
@RunWith(RobolectricTestRunner.class)
public class PluginDataManagerTest
{
    private static List<String> names(List<QBPluginItemInfo> items)
    {
        List<String> names = new ArrayList<String>();
        for (QBPluginItemInfo item : items)
            names.add(item.mPackageName);
        return names;
    }

    @Test
    public void theAddOnPanelLeavesOutHiddenPlugInsAndAStateChangeShowsThemAgain()
    {
        Application app = RuntimeEnvironment.getApplication();
        JarPluginLoader loader = JarPluginLoader.getInstance();
        loader.init(app);
        loader.addPlugin("test.shown", "http://plugins.example/shown.jar", 2);
        loader.addPlugin("test.hidden", "http://plugins.example/hidden.jar", 1);
        loader.disablePlugin("test.hidden");
        PluginDataManager catalog = PluginDataManager.getInstance(app);

        assertTrue(names(catalog.getPluginListByPos(PluginDataManager.POS_ADDON_PANEL)).contains("test.shown"));
        assertFalse(names(catalog.getPluginListByPos(PluginDataManager.POS_ADDON_PANEL)).contains("test.hidden"));
        assertTrue(names(catalog.getPluginListByPos(2)).contains("test.hidden"));

        assertFalse(catalog.updatePluginState("test.unknown", true));
        assertTrue(catalog.updatePluginState("test.hidden", true));
        assertTrue(names(catalog.getPluginListByPos(PluginDataManager.POS_ADDON_PANEL)).contains("test.hidden"));

        catalog.setDownloadDir("test.shown", "/sdcard/plugins");
        QBPluginItemInfo shown = catalog.getPluginInfo("test.shown");
        assertEquals("http://plugins.example/shown.jar", shown.mUrl);
        assertEquals("2", shown.mVersion);
        assertEquals("/sdcard/plugins", shown.mDownloadDir);
    }

    @Test
    public void aListAnswerWithoutItsMd5IsRefused()
    {
        PluginDataManager catalog = PluginDataManager.getInstance(RuntimeEnvironment.getApplication());
        UniPluginRsp rsp = new UniPluginRsp();
        assertFalse(catalog.handlePluginListRsp(rsp));
        rsp.md5 = "0123abcd";
        assertTrue(catalog.handlePluginListRsp(rsp));
    }
}
