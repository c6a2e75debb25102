/*
 * Saves a 40 by 30 solid blue JPEG at the card root, opens the storage window, climbs from the
 * row's name text up to its FileListItemView, and waits until that item's thumbBitmap is set. It
 * then samples the thumbnail's centre pixel and requires it to be strongly blue, which ties the
 * thumbnail to the image's own pixels.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * qb://filesystem's storage row opens the storage page, whose row for an image at the root of the card shows the image
 * as its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.StoragePageTest")
public class StoragePageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storagePageShowsAnImagesThumbnail() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // Quality 100 keeps JPEG loss small, so the solid blue stays well inside the assertion's
        // margins: blue above 200, red and green below 50.
        try (FileOutputStream out = new FileOutputStream(new File(root, "photo.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MttFunctionActivity window = FileRowTapTest.storage(folder);
        View row = PageDownloadTest.find(FileRowTapTest.row(window, "photo.jpg"), TextView.class, "photo.jpg");
        // The name's TextView sits somewhere inside the item view, so the loop climbs parents
        // until it reaches the FileListItemView that holds thumbBitmap.
        while (!(row instanceof FileListItemView)) {
            row = (View) row.getParent();
        }
        FileListItemView item = (FileListItemView) row;
        // Up to 300 rounds, each advancing the main looper 50 ms and sleeping 20 ms, give the
        // thumbnail about six seconds of real time before the assertion fails.
        for (int i = 0; i < 300 && item.thumbBitmap == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(item.thumbBitmap);
        // For a thumbnail kept at the image's 40 by 30 size, the sampled point is (20, 15).
        int pixel = item.thumbBitmap.getPixel(item.thumbBitmap.getWidth() / 2, item.thumbBitmap.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
    }
}
