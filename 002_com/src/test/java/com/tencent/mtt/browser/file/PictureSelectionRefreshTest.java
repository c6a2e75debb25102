package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import android.app.Instrumentation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The picture picker's selection survives a refresh of its list: the selected picture stays listed and selected,
 * and confirming still answers the page with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.PictureSelectionRefreshTest")
public class PictureSelectionRefreshTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pictureSelectedBeforeTheListRefreshesStaysAndReachesThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File snap = picture("snap.png"), old = picture("old.png");
        final Uri[][] chosen = new Uri[1][];
        MttFunctionActivity window = FilePickerTest.choose("image/*", 0, chosen, folder.newFile("start.png"));
        FileRowTapTest.row(window, "snap.png").performLongClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // another app deletes a picture while the user is away; the window lists the card again as it comes back
        new Instrumentation().callActivityOnPause(window);
        assertTrue(old.delete());
        new Instrumentation().callActivityOnResume(window);
        for (int i = 0; i < 20; i++) { // the scan runs on the file daemon
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        FileRowTapTest.row(window, "snap.png"); // still listed
        ArchiveExtractTest.button(window.getWindow().getDecorView(), 3).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(snap.getAbsolutePath(), chosen[0][0].getPath());
    }

    private static File picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
