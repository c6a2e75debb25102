/*
 * Puts a docs folder holding two.txt on external storage, opens the file system through storage,
 * taps the docs row and expects a two.txt row. storage and row are package-visible and also serve
 * ArchiveExtractTest. storage opens the portal and taps its storage entry; row polls the window
 * until a row with the text is shown and the window is idle.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** In the file manager a tap on a folder's row opens the folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.FileRowTapTest")
public class FileRowTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFolderRowOpensTheFolder() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "two.txt").toPath(), "two".getBytes());
        MttFunctionActivity window = storage(folder);
        row(window, "docs").performClick();
        assertNotNull(row(window, "two.txt"));
    }

    /** Opens qb://filesystem from the start and taps the storage row of its portal, as the user does. */
    static MttFunctionActivity storage(TemporaryFolder folder) throws Exception {
        StartProgram.run("qb://filesystem", folder.newFile("start.png"));
        MttFunctionActivity window = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
        // The storage entry is found by the text of its label.
        View storage = PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, "wz");
        // The label itself has no click listener; the tap goes to the nearest ancestor that has
        // one.
        while (!storage.hasOnClickListeners()) {
            storage = (View) storage.getParent();
        }
        storage.performClick();
        return window;
    }

    /** The row showing the text, once it is there and the window has finished turning its pages (drawn as a device would). */
    static View row(MttFunctionActivity window, String text) throws InterruptedException {
        View decor = window.getWindow().getDecorView();
        // Sized to the laid-out decor view; each round draws into it, so drawing-driven work such
        // as the page turn moves on.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        View v = null;
        // Keeps polling while the text is missing or the window reports it is busy, for at most
        // 300 rounds, that is 15 s of looper time.
        for (int i = 0; i < 300 && (v == null || window.getFunctionWindow().isBusy()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(screen));
            Thread.sleep(20);
            v = PageDownloadTest.find(decor, TextView.class, text);
        }
        // Climbs from the TextView to its EditableItemView row, the view the tests click.
        while (v != null && !(v instanceof EditableItemView)) {
            v = (View) v.getParent();
        }
        // The text is the failure message, naming the row that never came.
        assertNotNull(text, v);
        return v;
    }
}
