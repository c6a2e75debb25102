package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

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
 * A page's picture upload: the picker's pictures option lists the card's pictures (no index built before), and the
 * picture long-pressed and confirmed there goes back to the page's chooser callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.PicturePickerTest")
public class PicturePickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pictureChosenInThePicturePickerReachesThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File snap = new File(Environment.getExternalStorageDirectory(), "snap.png");
        try (OutputStream out = new FileOutputStream(snap)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Uri[][] chosen = new Uri[1][];
        MttFunctionActivity window = FilePickerTest.choose("image/*", 0, chosen, folder.newFile("start.png"));

        // a long press selects the picture's row, the title bar's confirm answers the page
        FileRowTapTest.row(window, "snap.png").performLongClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ArchiveExtractTest.button(window.getWindow().getDecorView(), 3).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(chosen[0]);
        assertEquals(snap.getAbsolutePath(), chosen[0][0].getPath());
    }
}
