package com.tencent.mtt.browser.plugin;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The server's plug-in list, which the plug-in page asks for until an answer names its md5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.plugin.PluginDataManagerTest")
public class PluginDataManagerTest
{
    @Rule
    public WupReplies folder = new WupReplies();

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
            assertEquals(3, listRequests(requests, 3));
            folder.reply("uniplugin.getPluginList", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.UniPluginRsp\", \"md5\": \"m-1\"}}");
            StartProgram.run("qb://setting/plugin", folder.newFile("plugins2.png"));
            StartProgram.run("qb://setting/plugin", folder.newFile("plugins3.png"));
            assertEquals(4, listRequests(requests, 4));
        }
        finally
        {
            System.setOut(out);
        }
    }

    /** The list requests that the stand-in has printed, once they reach the expected count or after 10 s: the program
     * sends them on threads of its own, which the start does not wait for. */
    private static int listRequests(ByteArrayOutputStream requests, int expected) throws InterruptedException
    {
        int count = 0;
        for (int i = 0; i < 200 && (count = requests.toString().split("WUP stand-in: uniplugin.getPluginList ", -1).length - 1) < expected; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return count;
    }
}
