package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A torrent opened with the BT plug-in installed: the plug-in reads its files, the chooser window lists them, and the
 * file chosen there becomes a BT task of the plug-in's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.download.BtSeedDownloadTest")
public class BtSeedDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aChosenFileOfTheTorrentBecomesAPluginTask() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "seed.torrent").toPath(), ("d4:infod5:filesld6:lengthi100e4:pathl5:a.txteed"
                + "6:lengthi200e4:pathl3:sub5:b.mp4eee4:name4:packee").getBytes());
        StartProgram.run("", folder.newFile("start.png"));
        // the plug-in, installed through the program's plug-in service as the plug-in settings do
        File jar = folder.newFile("bt.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Plugin-Class", "com.galdara.downloadplatforms.qqcontrol.XLDownloadServiceDymLoad");
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        XLDownloadPluginManager bt = BrowserEngine.getInstance().getPluginManager().getXLPluginManager();
        bt.getPluginProxy().installPlugin("com.xunlei.downloadplatforms.qqbrower", jar.getAbsolutePath(), 2);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // opening the downloaded torrent asks whether to download its files
        FileOpenHelper.openFile(root.getAbsolutePath(), "seed.torrent", 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MttFunctionActivity chooser = Robolectric.buildActivity(MttFunctionActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View decor = chooser.getWindow().getDecorView();
        assertNotNull(PageDownloadTest.find(decor, TextView.class, "a.txt"));
        View row = PageDownloadTest.find(decor, TextView.class, "b.mp4");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        decor.findViewById(1).performClick();
        BtDownloadTask task = null;
        for (int i = 0; i < 100 && (task == null || task.getXLTaskId() < 0); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (DownloadTask2 t : BrowserEngine.getInstance().getDownloadManager().getAllTasks()) {
                task = t instanceof BtDownloadTask ? (BtDownloadTask) t : task;
            }
        }
        assertNotNull(task);
        assertTrue(task.getXLTaskId() > 0);
        assertEquals("b.mp4", task.getFileName());
        assertEquals(200, task.getTotalSize());
    }
}
