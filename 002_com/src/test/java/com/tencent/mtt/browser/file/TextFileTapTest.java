package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** In the file manager a tap on a text file opens the folder's documents in the viewer (window 115), at that file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.file.TextFileTapTest")
public class TextFileTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTextFileOpensInTheViewer() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "report.txt").toPath(), "A report.".getBytes());
        Files.write(new File(docs, "song.mp3").toPath(), new byte[] {1});
        StartProgram.runWith(new Intent("com.android.browserirob.action.SHOWFILEDIR", Uri.parse(docs.getPath())),
                folder.newFile("docs.png"));
        Activity window = FunctionWindowManager.getInstance().getCurrentActivity();
        View decor = window.getWindow().getDecorView();
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
            row = PageDownloadTest.find(decor, TextView.class, "report.txt");
        }
        assertNotNull(row);
        while (!(row instanceof EditableItemView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(115, opened.getIntExtra("WindowID", 0));
        ArrayList<FSFileInfo> files = opened.getParcelableArrayListExtra("key_img_files");
        assertEquals(1, files.size()); // the documents only
        assertEquals(new File(docs, "report.txt").getPath(), files.get(0).filePath);
    }
}
