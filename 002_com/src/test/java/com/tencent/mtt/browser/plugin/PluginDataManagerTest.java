package com.tencent.mtt.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plug-in catalog the plug-in service hands out, over the jar plug-ins the browser knows, and the server's list
 * that the plug-in page asks for until an answer names its md5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.plugin.PluginDataManagerTest")
public class PluginDataManagerTest
{
    @Rule
    public WupReplies folder = new WupReplies();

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
    public void thePlugInPageAsksForTheListUntilAnAnswerNamesItsMd5() throws Exception
    {
        ByteArrayOutputStream requests = new ByteArrayOutputStream(); // what the WUP stand-in prints of each request
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream()
        {
            @Override
            public void write(int b)
            {
                out.write(b);
                requests.write(b);
            }
        }, true));
        try
        {
            folder.reply("uniplugin.getPluginList", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.UniPluginRsp\"}}");
            folder.serve();
            StartProgram.run("", folder.newFile("start.png"));
            StartProgram.run("qb://setting/plugin", folder.newFile("plugins.png"));
            assertEquals(2, requests.toString().split("WUP stand-in: uniplugin.getPluginList ", -1).length - 1);
            folder.reply("uniplugin.getPluginList", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.UniPluginRsp\", \"md5\": \"m-1\"}}");
            StartProgram.run("qb://setting/plugin", folder.newFile("plugins2.png"));
            StartProgram.run("qb://setting/plugin", folder.newFile("plugins3.png"));
            assertEquals(3, requests.toString().split("WUP stand-in: uniplugin.getPluginList ", -1).length - 1);
        }
        finally
        {
            System.setOut(out);
        }
    }
}
