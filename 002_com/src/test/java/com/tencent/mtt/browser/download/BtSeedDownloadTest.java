/*
 * Serves a small torrent from a local HttpServer on a free port and starts the program on a page
 * of the same server, then installs a plug-in jar that holds only a manifest through the plug-in
 * manager's proxy. The download starts by calling the WebView's download listener directly, and
 * the test waits until the download manager's task for the URL reaches status 3. It then opens the
 * download list by intent, clicks the torrent's row, clicks the dialog's view 100, builds the
 * chooser activity from the started intent, picks b.mp4 and submits. Last, it polls the manager's
 * tasks for a BtDownloadTask with a positive plug-in task id. The server is stopped in the finally
 * block whatever the outcome.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A downloaded torrent's row tapped with the BT plug-in installed: the plug-in reads its files, the chooser window
 * lists them, and the file chosen there becomes a BT task of the plug-in's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.BtSeedDownloadTest")
public class BtSeedDownloadTest {
    /**
     * Fresh folder for the two image files and the plug-in jar.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aChosenFileOfTheTorrentBecomesAPluginTask() throws Exception {
        // A bencoded torrent with two files, a.txt of 100 bytes and sub/b.mp4 of 200, under the
        // name pack; the chooser is expected to show both names and the task to take b.mp4's 200.
        byte[] torrent = ("d4:infod5:filesld6:lengthi100e4:pathl5:a.txteed"
                + "6:lengthi200e4:pathl3:sub5:b.mp4eee4:name4:packee").getBytes();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/seed.torrent", exchange -> {
            // The length sent is the exact byte count, so the client reads the whole body.
            exchange.sendResponseHeaders(200, torrent.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(torrent);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/seed.torrent";
            // Starts on a page of the same server, so a WebView exists for the download below.
            StartProgram.run(url.replace("seed.torrent", "page.html"), folder.newFile("start.png"));
            // the plug-in, installed through the program's plug-in service as the plug-in settings do
            File jar = folder.newFile("bt.jar");
            Manifest manifest = new Manifest();
            // The jar holds only this manifest; Plugin-Class names the class the plug-in service
            // is given.
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().putValue("Plugin-Class", "com.galdara.downloadplatforms.qqcontrol.XLDownloadServiceDymLoad");
            // Closing the stream writes the manifest entry and finishes the jar.
            new JarOutputStream(new FileOutputStream(jar), manifest).close();
            BrowserEngine.getInstance().getPluginManager().getXLPluginManager().getPluginProxy()
                    .installPlugin("com.xunlei.downloadplatforms.qqbrower", jar.getAbsolutePath(), 2);
            // the page's link to the torrent, as the renderer hands it to the program
            WebView web = PageDownloadTest.find(FunctionWindowManager.getInstance().getMainActivity().getWindow()
                    .getDecorView(), WebView.class, null);
            // The shadow holds the listener the program set; calling onDownloadStart hands it the
            // torrent's URL, MIME type and length as the renderer would.
            Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "test", null, "application/x-bittorrent",
                    torrent.length);
            DownloadManager2 manager = BrowserEngine.getInstance().getDownloadManager();
            // Up to 500 rounds of idling and a 20 ms sleep, until the task exists and its status
            // is 3, the state the test needs before opening the list.
            for (int i = 0; i < 500 && (manager.getTaskByUrl(url) == null || manager.getTaskByUrl(url).getStatus() != 3); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            // the download list, and a tap on the torrent's row asks whether to download its files
            StartProgram.runWith(new Intent("com.android.browserirob.action.SHOWDOWNLOAD"), folder.newFile("list.png"));
            // runWith opens the list through its action, making it the current activity searched
            // here.
            View listed = PageDownloadTest.find(FunctionWindowManager.getInstance().getCurrentActivity().getWindow()
                    .getDecorView(), TextView.class, "seed.torrent");
            // Climbs from the title's TextView to the enclosing EditableItemView, the row that
            // takes the click.
            while (!(listed instanceof EditableItemView)) {
                listed = (View) listed.getParent();
            }
            listed.performClick();
            // 500 ms of looper time lets the dialog appear.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // View 100 of the latest dialog is clicked; the chooser activity is expected to be
            // started after it.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Robolectric does not launch started activities, so the chooser is built from the
            // intent taken off the application's queue.
            MttFunctionActivity chooser = Robolectric.buildActivity(MttFunctionActivity.class,
                    Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            View decor = chooser.getWindow().getDecorView();
            assertNotNull(PageDownloadTest.find(decor, TextView.class, "a.txt"));
            View row = PageDownloadTest.find(decor, TextView.class, "b.mp4");
            // The name's TextView may not take clicks itself, so climb to the nearest ancestor
            // that has a click listener.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            // The row is long-clicked, then view 1 of the chooser is clicked to submit the choice.
            row.performLongClick();
            decor.findViewById(1).performClick();
            BtDownloadTask task = null;
            // Up to 100 rounds; each scans all tasks and keeps the last BtDownloadTask seen,
            // stopping once that task's plug-in id is zero or more.
            for (int i = 0; i < 100 && (task == null || task.getXLTaskId() < 0); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                for (DownloadTask2 t : manager.getAllTasks()) {
                    task = t instanceof BtDownloadTask ? (BtDownloadTask) t : task;
                }
            }
            assertNotNull(task);
            // The loop stops at zero too, but only a positive id passes here.
            assertTrue(task.getXLTaskId() > 0);
            assertEquals("b.mp4", task.getFileName());
            // 200 is b.mp4's length in the torrent, not the 300 of both files.
            assertEquals(200, task.getTotalSize());
        } finally {
            // Stops the server at once, and runs even when an assertion above fails.
            server.stop(0);
        }
    }
}
