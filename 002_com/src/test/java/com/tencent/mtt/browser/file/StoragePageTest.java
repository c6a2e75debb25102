package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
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
import java.io.FileOutputStream;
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
        MttFunctionActivity window = openStorage(root, "a.jpg");
        for (String name : new String[] {"DCIM", "notes.txt", "a.jpg"}) {
            assertNotNull(name, PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, name));
        }
    }

    @Test
    public void anImageRowShowsTheImageAsItsThumbnail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(root, "photo.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MttFunctionActivity window = openStorage(root, "photo.jpg");
        View row = PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, "photo.jpg");
        while (!(row instanceof FileListItemView)) {
            row = (View) row.getParent();
        }
        FileListItemView item = (FileListItemView) row;
        for (int i = 0; i < 300 && item.thumbBitmap == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(item.thumbBitmap);
        int pixel = item.thumbBitmap.getPixel(item.thumbBitmap.getWidth() / 2, item.thumbBitmap.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
    }

    /** Opens the file window on the card's root, as the storage row does, and waits for the row showing the name. */
    private MttFunctionActivity openStorage(File root, String name) throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        FunctionWindowManager.getInstance().openFunctionWindow(105, FileBrowserWindow.createParamBundle(
                FilePageParamFactory.createPathPageParams(root.getAbsolutePath()), true, 0));
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        for (int i = 0; i < 20 || i < 300 && PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, name) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return window;
    }
}
