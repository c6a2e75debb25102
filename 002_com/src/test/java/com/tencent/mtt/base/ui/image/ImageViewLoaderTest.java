/*
 * Writes a 3 by 2 PNG into a temporary folder, loads it into an ImageDisplayView through
 * ImageViewLoader.loadImage and waits for the callback to report the end. The callbacks are
 * recorded in order as strings. The view's drawable is then checked to be a bitmap of the file's
 * width.
 */
package com.tencent.mtt.base.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 200 times, sleeping 10 ms and running pending main-looper work each round, until
     * "finished" is logged. On timeout it returns silently and leaves the assertions to fail.
     */
    private static void awaitLoad(List<String> events) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains("finished"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static ImageViewLoader.LoadCallback recorder(final List<String> events) {
        return new ImageViewLoader.LoadCallback() {
            public void onLoadStarted() { events.add("started"); }
            public void onLoadFinished() { events.add("finished"); }
        };
    }

    @Test
    public void showsTheDecodedFileAndThenReports() throws Exception {
        File png = folder.newFile("a.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageDisplayView view = new ImageDisplayView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<String>();

        ImageViewLoader.loadImage(view, png.getPath(), null, recorder(events));
        awaitLoad(events);
        // Exactly one start and one finish, in that order, with no repeats.
        assertEquals("[started, finished]", events.toString());
        assertNotNull(view.getDrawable());
        // A width of 3 ties the drawable to the decoded file.
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

    }
}
