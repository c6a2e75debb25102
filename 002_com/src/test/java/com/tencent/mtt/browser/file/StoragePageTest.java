package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The file manager's storage page lists the folders and files at the root of a mounted card, each in its own row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.StoragePageTest")
public class StoragePageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storagePageListsTheCardsFilesAndFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM").mkdirs();
        Files.write(new File(root, "notes.txt").toPath(), new byte[100]);
        Files.write(new File(root, "a.jpg").toPath(), new byte[100]);
        StartProgram.run("", folder.newFile("start.png"));

        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        FunctionWindowManager.getInstance().openFunctionWindow(105, FileBrowserWindow.createParamBundle(
                FilePageParamFactory.createPathPageParams(root.getAbsolutePath()), true, 0));
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        for (int i = 0; i < 20 || i < 300 && PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, "a.jpg") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        for (String name : new String[] {"DCIM", "notes.txt", "a.jpg"}) {
            assertNotNull(name, PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, name));
        }
    }
}
